package app.lut.api;

import com.talnolin.model.request.CreateOrderReq;
import com.talnolin.model.response.CreateOrderResp;

import f.b.B;

import o.y.o_2;

/**
 * 下单相关的 Retrofit 请求描述。
 */
public interface CreateOrderApi {

    /**
     * Same path as LutApi.createOrder, but sends a body and expects CreateOrderResp.
     */
    @o_2("v1/payment/createOrder")
    B<CreateOrderResp> createOrder(@o.y.a_2 CreateOrderReq request);
}
