/*
 * Carries the server's answer to a new order as plain getter and setter pairs with no checks, so a
 * missing string stays null.
 */
package com.talnolin.model.response;

/**
 * The order just created; paid is false until the payment is confirmed.
 */
public class CreateOrderResp {

    private String orderId;
    private String skuId;
    private String payUrl;
    /**
     * A primitive, so a response that leaves it out reads as false, the same as an unconfirmed
     * order.
     */
    private boolean paid;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
