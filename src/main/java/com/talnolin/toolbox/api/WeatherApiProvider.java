/*
 * Hands out the WeatherApi service that RetrofitClient.createService builds for home weather.
 */
package com.talnolin.toolbox.api;

import app.lut.network.RetrofitClient;

public final class WeatherApiProvider {

    public static WeatherApi getService() {
        return RetrofitClient.createService(WeatherApi.class);
    }
}
