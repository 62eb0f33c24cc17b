package com.talnolin.toolbox.request;

/**
 * Changes to the equipment with this id. It travels in an Intent, so it is Serializable.
 */
public class EditEquipmentReq extends AddEquipmentReq {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
