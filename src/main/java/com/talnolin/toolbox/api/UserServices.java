package com.talnolin.toolbox.api;

import app.lut.network.RetrofitClient;

import com.talnolin.model.bean.BindMainReq;
import com.talnolin.model.bean.UserBean;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Profile calls of the signed-in user, who is known by the Access-Token header that
 * HeaderInterceptor adds. Each returns the profile as it is after the call.
 */
public interface UserServices {

    /**
     * Requires RetrofitClient.init() to have run first.
     */
    static UserServices getInstance() {
        return RetrofitClient.createService(UserServices.class);
    }

    @GET("v1/user/info")
    Observable<UserBean> getUser();

    /**
     * Sets the profile fields named by the keys (nickname, position, avatar, sex) to the values.
     */
    @POST("v1/user/update")
    Observable<UserBean> updateUser(@Body Map<String, Object> fields);

    @POST("v1/user/bindMail")
    Observable<UserBean> bindMail(@Body BindMainReq request);
}
