/*
 * Wraps the list of equipment entries in a response; the setter stores the given list reference
 * and the getter returns that same reference.
 */
package com.talnolin.toolbox.response;

import com.talnolin.model.bean.TotalEquipmentListBean;

import java.util.List;

public class EquipmentListResp {
    private List<TotalEquipmentListBean> totalEquipmentList;

    public List<TotalEquipmentListBean> getTotalEquipmentList() {
        return totalEquipmentList;
    }

    public void setTotalEquipmentList(List<TotalEquipmentListBean> totalEquipmentList) {
        this.totalEquipmentList = totalEquipmentList;
    }
}
