/*
 * Retrofit POST to v1/payment/createOrder. It sends a CreateOrderReq as the request body and emits
 * the parsed CreateOrderResp as an RxJava Observable.
 */
package app.lut.api;

import com.talnolin.model.request.CreateOrderReq;
import com.talnolin.model.response.CreateOrderResp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 下单相关的 Retrofit 请求描述。
 */
public interface CreateOrderApi {

    @POST("v1/payment/createOrder")
    Observable<CreateOrderResp> createOrder(@Body CreateOrderReq request);
}
