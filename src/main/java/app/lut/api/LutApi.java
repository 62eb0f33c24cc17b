/*
 * Retrofit description of the LUT endpoints: permission query, list fetch, order creation and raw
 * file download, each emitted as an RxJava Observable.
 */
package app.lut.api;

import com.talnolin.model.request.LutListReq;
import com.talnolin.model.response.LutListResp;
import com.talnolin.model.response.LutPermissionResp;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LutApi {

    @POST("v1/items/luts/permission")
    Observable<LutPermissionResp> fetchLutPermission();

    @POST("v1/items/luts/list")
    Observable<LutListResp> fetchLutList(@Body LutListReq request);

    /**
     * Uses the same path as CreateOrderApi.createOrder, but sends no body and parses the reply as
     * LutPermissionResp.
     */
    @POST("v1/payment/createOrder")
    Observable<LutPermissionResp> createOrder();

    @GET
    Observable<ResponseBody> downloadLut(@Url String downloadURL);

}
