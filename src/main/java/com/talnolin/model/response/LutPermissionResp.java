package com.talnolin.model.response;

/**
 * Whether the signed-in user may use the paid LUTs, i.e. has paid for their sku.
 */
public class LutPermissionResp {

    private boolean permission;

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
