package com.talnolin.toolbox.api;

import com.talnolin.model.bean.HomeWeatherBean;
import com.talnolin.toolbox.request.HomeWeatherReq;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Weather for the home page: now, the coming days, and sun and moon times.
 */
public interface WeatherApi {

    @POST("v1/weather/home")
    Observable<HomeWeatherBean> getHomeWeather(@Body HomeWeatherReq request);
}
