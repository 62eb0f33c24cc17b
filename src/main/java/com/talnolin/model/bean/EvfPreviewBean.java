/*
 * Carries what is shown for one preview as a Serializable bean: a focus, a place description, a
 * date, coordinates, scales and a photo path, each with a plain getter and setter.
 */
package com.talnolin.model.bean;

import java.io.Serializable;

public class EvfPreviewBean implements Serializable {

    private String focus;

    private String locationDesc;

    private String date;
    /**
     * Latitude and longitude are kept as text, so any arithmetic on them must parse them first,
     * and a parse of null or malformed text fails there, not in this class.
     */
    private String latitude;
    private String longitude;
    /**
     * Both scales are boxed Double values that start as null; assigning a getter's result to a
     * primitive double before a setter has run throws NullPointerException on unboxing.
     */
    private Double scale;
    private String photoPath;
    private Double focusScale;

    public String getDate() {
        return date;
    }

    public String getFocus() {
        return focus;
    }

    public Double getFocusScale() {
        return focusScale;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public Double getScale() {
        return scale;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public void setFocusScale(Double focusScale) {
        this.focusScale = focusScale;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }
}
