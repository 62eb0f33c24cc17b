/*
 * Mutable holder for one payment order: its identifiers and pay details, plus a paying flag that
 * callers set and clear. Fields start null or false, and the setters store values without checks.
 */
package app.lut.pay;

import com.talnolin.model.bean.PayInfoBean;

public class PayOrder extends PayCallbackBase {
    private String payUrl;
    private String orderId;
    private String payChannel;
    private String goodsId;
    /**
     * Changed only through setPaying; nothing in this class sets or clears it on its own.
     */
    private boolean paying;
    private PayInfoBean payInfo;

    public String getPayUrl() {
        return payUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    public boolean isPaying() {
        return paying;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setPayInfo(PayInfoBean payInfo) {
        this.payInfo = payInfo;
    }
}
