package com.talnolin.toolbox.event;

import com.talnolin.model.bean.EquipmentBean;

/**
 * Posted on EventBus when a piece of equipment is ticked or unticked in the equipment list:
 * its category, whether it is now chosen, and the equipment itself.
 */
public class EquipmentCreateEvent {

    private final String category;
    private final boolean checked;
    private final EquipmentBean equipment;

    public EquipmentCreateEvent(String category, boolean checked, EquipmentBean equipment) {
        this.category = category;
        this.checked = checked;
        this.equipment = equipment;
    }

    public String getCategory() {
        return category;
    }

    public boolean isChecked() {
        return checked;
    }

    public EquipmentBean getEquipment() {
        return equipment;
    }
}
