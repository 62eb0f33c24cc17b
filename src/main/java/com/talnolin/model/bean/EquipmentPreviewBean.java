/*
 * Bundles a description, a location, a time and the grouped equipment lists into one Serializable
 * object, so the whole preview can travel as a single value.
 */
package com.talnolin.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EquipmentPreviewBean implements Serializable {

    private String content;
    private String location;
    private String time;
    /**
     * Stays null until setDataList is called; the setter keeps the caller's list itself, so later
     * changes to that list show here, and serializing works only if every element's contents can
     * be serialized too.
     */
    private ArrayList<TotalEquipmentListBean> dataList;

    public String getContent() {
        return content;
    }

    public ArrayList<TotalEquipmentListBean> getDataList() {
        return dataList;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDataList(ArrayList<TotalEquipmentListBean> dataList) {
        this.dataList = dataList;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
