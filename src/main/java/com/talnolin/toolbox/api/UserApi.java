package com.talnolin.toolbox.api;

import com.talnolin.toolbox.request.ForgetPwdReq;
import com.talnolin.toolbox.request.UserGetCodeReq;
import com.talnolin.toolbox.request.UserSignInReq;
import com.talnolin.toolbox.request.UserSignUpReq;
import com.talnolin.toolbox.response.UserSignInResp;
import com.talnolin.toolbox.response.UserSignUpResp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Account calls that need no sign-in. Paths are relative to AppBuildConfig.API_BASE_URL.
 */
public interface UserApi {

    /**
     * Sends a verification code to the phone; callers only wait for success.
     */
    @POST("v1/user/getCode")
    Observable<Object> getCode(@Body UserGetCodeReq request);

    @POST("v1/user/signUp")
    Observable<UserSignUpResp> signUp(@Body UserSignUpReq request);

    @POST("v1/user/signIn")
    Observable<UserSignInResp> signIn(@Body UserSignInReq request);

    @POST("v1/user/resetPassword")
    Observable<Object> resetPassword(@Body ForgetPwdReq request);
}
