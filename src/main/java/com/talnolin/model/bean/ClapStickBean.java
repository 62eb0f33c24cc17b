/*
 * Holds the text fields of one clap stick as a plain mutable bean, one getter and one setter per
 * field.
 */
package com.talnolin.model.bean;

public class ClapStickBean {

    /**
     * Every field starts as "", so a getter returns an empty string rather than null until a
     * setter stores null; the setters store whatever they are given, with no check.
     */
    private String production = "";
    private String roll = "";
    private String scene = "";
    private String shot = "";
    private String take = "";
    private String director = "";
    private String cameraMan = "";

    public String getCameraMan() {
        return cameraMan;
    }

    public String getDirector() {
        return director;
    }

    public String getProduction() {
        return production;
    }

    public String getRoll() {
        return roll;
    }

    public String getScene() {
        return scene;
    }

    public String getShot() {
        return shot;
    }

    public String getTake() {
        return take;
    }

    public void setCameraMan(String cameraMan) {
        this.cameraMan = cameraMan;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setProduction(String production) {
        this.production = production;
    }

    public void setRoll(String roll) {
        this.roll = roll;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setShot(String shot) {
        this.shot = shot;
    }

    public void setTake(String take) {
        this.take = take;
    }
}
