/*
 * Describes one list entry with an id, a name, two image strings and its payment details, which
 * are held as a nested PayInfoBean.
 */
package com.talnolin.model.bean;

public class LutListItemBean {

    private String lutImage;
    /**
     * The id is a primitive int and reads 0 until set.
     */
    private int lutId;
    private String lutName;
    private String demoImage;
    /**
     * The payment details stay null until set, so a caller must check for null before reading any
     * price or paid flag from them.
     */
    private PayInfoBean payInfo;

    public String getDemoImage() {
        return demoImage;
    }

    public int getLutId() {
        return lutId;
    }

    public String getLutImage() {
        return lutImage;
    }

    public String getLutName() {
        return lutName;
    }

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    public void setDemoImage(String demoImage) {
        this.demoImage = demoImage;
    }

    public void setLutId(int lutId) {
        this.lutId = lutId;
    }

    public void setLutImage(String lutImage) {
        this.lutImage = lutImage;
    }

    public void setLutName(String lutName) {
        this.lutName = lutName;
    }

    public void setPayInfo(PayInfoBean payInfo) {
        this.payInfo = payInfo;
    }
}
