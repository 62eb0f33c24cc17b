package com.talnolin.model.bean;

/**
 * One forecast day: date as yyyy-MM-dd, temperature in degrees Celsius and the weather icon URL.
 */
public class FeatureWeatherBean {

    private String date;
    private String temp;
    private String weatherUrl;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getWeatherUrl() {
        return weatherUrl;
    }

    public void setWeatherUrl(String weatherUrl) {
        this.weatherUrl = weatherUrl;
    }
}
