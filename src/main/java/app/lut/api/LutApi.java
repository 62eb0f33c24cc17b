package app.lut.api;

import com.talnolin.model.request.LutListReq;
import com.talnolin.model.response.LutListResp;
import com.talnolin.model.response.LutPermissionResp;

import f.b.B;

import l.F;

import o.y.f_2;
import o.y.o_2;
import o.y.x;

/**
 * Paths are relative to AppBuildConfig.API_BASE_URL, which ends with a slash.
 */
public interface LutApi {

    @o_2("v1/items/luts/permission")
    B<LutPermissionResp> fetchLutPermission();

    @o_2("v1/items/luts/list")
    B<LutListResp> fetchLutList(@o.y.a_2 LutListReq request);

    /**
     * Same path as CreateOrderApi.createOrder, but sends no body and expects LutPermissionResp.
     */
    @o_2("v1/payment/createOrder")
    B<LutPermissionResp> createOrder();

    @f_2
    B<F> downloadLut(@x String downloadURL);

}
