/*
 * Holds one SKU's pricing and payment state in a Serializable bean, with a getter and a setter for
 * each field.
 */
package com.talnolin.model.bean;

import java.io.Serializable;

public class PayInfoBean implements Serializable {

    /**
     * Typed as Object, so a caller must check what it actually holds before casting it;
     * serializing this bean also needs that held value to be serializable.
     */
    private Object skuTrialLimit;
    /**
     * Both prices are float and default to 0.0, so an unset price reads as free; float values can
     * also differ slightly from decimal amounts in comparisons.
     */
    private float skuDiscountPrice;
    /**
     * Plain text with no check against any fixed set of values, so a typo here simply fails to
     * match in later comparisons.
     */
    private String skuPaidType;
    private String skuId;
    private String skuName;
    private float skuOriginalPrice;
    /**
     * Defaults to false, so a bean that is never filled reads as unpaid.
     */
    private boolean userPaid;

    public float getSkuDiscountPrice() {
        return skuDiscountPrice;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public float getSkuOriginalPrice() {
        return skuOriginalPrice;
    }

    public String getSkuPaidType() {
        return skuPaidType;
    }

    public Object getSkuTrialLimit() {
        return skuTrialLimit;
    }

    public boolean isUserPaid() {
        return userPaid;
    }

    public void setSkuDiscountPrice(float skuDiscountPrice) {
        this.skuDiscountPrice = skuDiscountPrice;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public void setSkuOriginalPrice(float skuOriginalPrice) {
        this.skuOriginalPrice = skuOriginalPrice;
    }

    public void setSkuPaidType(String skuPaidType) {
        this.skuPaidType = skuPaidType;
    }

    public void setSkuTrialLimit(Object skuTrialLimit) {
        this.skuTrialLimit = skuTrialLimit;
    }

    public void setUserPaid(boolean userPaid) {
        this.userPaid = userPaid;
    }
}
