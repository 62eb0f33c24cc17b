/*
 * Keeps one weather snapshot, holding sun and moon times, temperature, description, an image URL,
 * a location, a PM date and a list of later forecasts. It has a getter and a setter for each of
 * these fields, and all values are kept as text except the list.
 */
package com.talnolin.model.bean;

import java.util.ArrayList;
import java.util.List;

public class HomeWeatherBean {

    /**
     * The four sun and moon times start as "00:00", so a reader that draws them before any data
     * arrives shows midnight rather than failing on null.
     */
    private String sunRaise = "00:00";
    private String sunSet = "00:00";
    private String moonRaise = "00:00";
    private String moonSet = "00:00";
    /**
     * These five fields have no default and stay null until set, unlike the times above, so a
     * reader must handle null for each of them.
     */
    private String temp;
    private String weatherDesc;
    private String weatherUrl;
    private String weatherLocation;
    private String pmDate;
    /**
     * Starts as an empty list so iteration is safe from the start, but setFeatureWeatherList can
     * replace it with null. The getter returns the stored list itself, so adding to the result
     * changes this bean.
     */
    private List<FeatureWeatherBean> featureWeatherList = new ArrayList<>();

    public List<FeatureWeatherBean> getFeatureWeatherList() {
        return featureWeatherList;
    }

    public String getMoonRaise() {
        return moonRaise;
    }

    public String getMoonSet() {
        return moonSet;
    }

    public String getPmDate() {
        return pmDate;
    }

    public String getSunRaise() {
        return sunRaise;
    }

    public String getSunSet() {
        return sunSet;
    }

    public String getTemp() {
        return temp;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public String getWeatherLocation() {
        return weatherLocation;
    }

    public String getWeatherUrl() {
        return weatherUrl;
    }

    public void setFeatureWeatherList(List<FeatureWeatherBean> featureWeatherList) {
        this.featureWeatherList = featureWeatherList;
    }

    public void setMoonRaise(String moonRaise) {
        this.moonRaise = moonRaise;
    }

    public void setMoonSet(String moonSet) {
        this.moonSet = moonSet;
    }

    public void setPmDate(String pmDate) {
        this.pmDate = pmDate;
    }

    public void setSunRaise(String sunRaise) {
        this.sunRaise = sunRaise;
    }

    public void setSunSet(String sunSet) {
        this.sunSet = sunSet;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setWeatherDesc(String weatherDesc) {
        this.weatherDesc = weatherDesc;
    }

    public void setWeatherLocation(String weatherLocation) {
        this.weatherLocation = weatherLocation;
    }

    public void setWeatherUrl(String weatherUrl) {
        this.weatherUrl = weatherUrl;
    }
}
