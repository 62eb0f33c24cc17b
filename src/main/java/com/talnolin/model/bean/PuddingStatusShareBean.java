/*
 * Keeps one device status as six text fields, covering the red, green and blue channels,
 * brightness, colour temperature and mode, with a getter and a setter for each field.
 */
package com.talnolin.model.bean;

public class PuddingStatusShareBean {

    /**
     * Every field is a String and starts as null, so numeric use needs a parse that handles both
     * null and bad text; this class does no conversion.
     */
    private String blue;
    private String brightness;
    private String cct;
    private String green;
    private String mode;
    private String red;

    public String getBlue() {
        return blue;
    }

    public String getBrightness() {
        return brightness;
    }

    public String getCct() {
        return cct;
    }

    public String getGreen() {
        return green;
    }

    public String getMode() {
        return mode;
    }

    public String getRed() {
        return red;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public void setCct(String cct) {
        this.cct = cct;
    }

    public void setGreen(String green) {
        this.green = green;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRed(String red) {
        this.red = red;
    }
}
