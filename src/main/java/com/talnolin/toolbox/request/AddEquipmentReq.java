package com.talnolin.toolbox.request;

import java.io.Serializable;

/**
 * A new piece of equipment. category is one of lens, camera, light, storage, tools, others;
 * image is the URL of an uploaded picture and may be null.
 */
public class AddEquipmentReq implements Serializable {

    private String title;
    private String image;
    private String category;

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
