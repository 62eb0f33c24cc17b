/*
 * Pairs an item id with a liked flag in a Serializable object.
 */
package com.talnolin.model.bean;

import java.io.Serializable;

public class NewsLikeBean implements Serializable {

    private int id;
    private boolean like;

    /**
     * This is the only constructor, so every instance must get both values when it is created, as
     * there is no no-argument form.
     */
    public NewsLikeBean(int id, boolean like) {
        this.id = id;
        this.like = like;
    }

    public int getId() {
        return id;
    }

    public boolean isLike() {
        return like;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
