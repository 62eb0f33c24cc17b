package com.common.base.utils;

import androidx.annotation.Nullable;

/**
 * The callback of BaseActivity2.requestPermissionsWithTip.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        /**
         * The user refused; asking again may still show the system prompt.
         */
        void onDenied(@Nullable PermissionRequest request);

        /**
         * The user refused and chose not to be asked again.
         */
        void onNeverAsk();
    }

    /**
     * The permissions that were asked for and refused.
     */
    public static class PermissionRequest {
        public final String[] permissions;

        public PermissionRequest(String[] permissions) {
            this.permissions = permissions;
        }
    }
}
