package com.talnolin.toolbox.request;

/**
 * Weather query: a city name, or "longitude,latitude" for the nearest known place.
 */
public class HomeWeatherReq {

    private String location;

    public HomeWeatherReq(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
