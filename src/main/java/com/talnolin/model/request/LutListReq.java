package com.talnolin.model.request;

/**
 * One page of the LUT list; page counts from 1 (0 is the first page too), and a pageSize of 0
 * asks for every LUT.
 */
public class LutListReq {

    private int page;
    private int pageSize;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
