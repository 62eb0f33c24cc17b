package com.talnolin.model.bean;

import com.talnolin.toolbox.request.EditEquipmentReq;

/**
 * One piece of the user's equipment as the server lists it. Serializable because it travels
 * inside TotalEquipmentListBean.
 */
public class EquipmentBean extends EditEquipmentReq {
}
