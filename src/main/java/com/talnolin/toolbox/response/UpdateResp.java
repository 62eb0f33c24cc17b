/*
 * Holds an update-check result: a flag for whether the version is already the latest, and a bean
 * describing the latest release.
 */
package com.talnolin.toolbox.response;

import com.talnolin.model.bean.LatestInfoBean;

public class UpdateResp {
    private LatestInfoBean latestInfo;
    /**
     * Defaults to false when never set; its accessors are named isIsLatest and setIsLatest after
     * the field name.
     */
    private boolean isLatest;

    public LatestInfoBean getLatestInfo() {
        return latestInfo;
    }

    public void setLatestInfo(LatestInfoBean latestInfo) {
        this.latestInfo = latestInfo;
    }

    public boolean isIsLatest() {
        return isLatest;
    }

    public void setIsLatest(boolean isLatest) {
        this.isLatest = isLatest;
    }
}
