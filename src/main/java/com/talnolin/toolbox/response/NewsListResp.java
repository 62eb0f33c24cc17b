/*
 * Carries one page of news items together with the current page number and the total page count.
 */
package com.talnolin.toolbox.response;

import com.talnolin.model.bean.NewsItemBean;

import java.util.List;

public class NewsListResp {
    /**
     * Both page numbers default to 0 when never set, so an unfilled response reports page 0 of 0
     * and a null list.
     */
    private int currentPage;
    private List<NewsItemBean> newsList;
    private int totalPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<NewsItemBean> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsItemBean> newsList) {
        this.newsList = newsList;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
