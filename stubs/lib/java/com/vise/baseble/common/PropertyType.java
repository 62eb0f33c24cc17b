// Stands in for PropertyType of the ViseBle library (com.vise.baseble), which is not served.
package com.vise.baseble.common;

/**
 * How a registered GATT characteristic is used: written to, or listened to for notifications.
 */
public enum PropertyType {
    PROPERTY_WRITE,
    PROPERTY_NOTIFY
}
