/*
 * Groups equipment items under one type label, with a selected flag, in a Serializable bean.
 */
package com.talnolin.model.bean;

import java.io.Serializable;
import java.util.List;

public class TotalEquipmentListBean implements Serializable {

    private List<EquipmentBean> singleTypeList;
    private String type;
    /**
     * The constructor does not set this flag, so every new group starts unselected (false);
     * setSelected changes it later.
     */
    private boolean isSelected;

    /**
     * Stores the given list as is, with no copy, so changes the caller makes to that list later
     * show in this group.
     */
    public TotalEquipmentListBean(String type, List<EquipmentBean> singleTypeList) {
        this.type = type;
        this.singleTypeList = singleTypeList;
    }

    public List<EquipmentBean> getSingleTypeList() {
        return singleTypeList;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSingleTypeList(List<EquipmentBean> singleTypeList) {
        this.singleTypeList = singleTypeList;
    }

    public void setType(String type) {
        this.type = type;
    }
}
