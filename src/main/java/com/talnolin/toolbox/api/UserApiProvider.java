/*
 * Hands out the UserApi service that RetrofitClient.createService builds for account calls.
 */
package com.talnolin.toolbox.api;

import app.lut.network.RetrofitClient;

public final class UserApiProvider {

    public static UserApi getService() {
        return RetrofitClient.createService(UserApi.class);
    }
}
