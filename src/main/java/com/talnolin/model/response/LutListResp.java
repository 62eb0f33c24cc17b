package com.talnolin.model.response;

import com.talnolin.model.bean.LutListItemBean;

import java.util.List;

/**
 * One page of the LUT list and the number of LUTs in all pages.
 */
public class LutListResp {

    private int totalCount;
    private List<LutListItemBean> lutList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<LutListItemBean> getLutList() {
        return lutList;
    }

    public void setLutList(List<LutListItemBean> lutList) {
        this.lutList = lutList;
    }
}
