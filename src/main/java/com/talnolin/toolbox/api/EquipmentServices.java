package com.talnolin.toolbox.api;

import app.lut.network.RetrofitClient;

import com.talnolin.model.bean.EquipmentBean;
import com.talnolin.toolbox.request.AddEquipmentReq;
import com.talnolin.toolbox.request.EditEquipmentReq;
import com.talnolin.toolbox.response.EquipmentListResp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The signed-in user's equipment, known by the Access-Token header that HeaderInterceptor adds.
 */
public interface EquipmentServices {

    /**
     * Requires RetrofitClient.init() to have run first.
     */
    static EquipmentServices getInstance() {
        return RetrofitClient.createService(EquipmentServices.class);
    }

    /**
     * Every piece of the user's equipment, grouped by category.
     */
    @GET("v1/equipment/list")
    Observable<EquipmentListResp> getEquipmentList();

    @POST("v1/equipment/add")
    Observable<EquipmentBean> addEquipment(@Body AddEquipmentReq request);

    @POST("v1/equipment/edit")
    Observable<EquipmentBean> editEquipment(@Body EditEquipmentReq request);

    /**
     * Deletes the equipment with the given bean's id and answers with the deleted bean.
     */
    @POST("v1/equipment/delete")
    Observable<EquipmentBean> deleteEquipment(@Body EquipmentBean equipment);
}
