package com.talnolin.model.request;

/**
 * Orders one sku of the LUT list (PayInfoBean.skuId). A new order stays unpaid until the
 * payment channel confirms it.
 */
public class CreateOrderReq {

    private String skuId;
    private String payChannel;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
