package com.talnolin.toolbox.request;

import java.io.Serializable;

/**
 * Changes to the equipment with this id. It travels in an Intent, so it is Serializable.
 */
public class EditEquipmentReq implements Serializable {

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
