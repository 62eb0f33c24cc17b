package com.talnolin.model.bean;

import java.io.Serializable;

/**
 * One news entry of NewsListResp; id is the one NewsLikeBean carries.
 */
public class NewsItemBean implements Serializable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
