package com.talnolin.model.bean;

import java.io.Serializable;

/**
 * One piece of the user's equipment as the server lists it. Serializable because it travels
 * inside TotalEquipmentListBean.
 */
public class EquipmentBean implements Serializable {

    private int id;
    private String title;
    private String image;
    private String category;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
