package com.talnolin.model.bean;

/**
 * The signed-in user as the server sends it and as UserUtils stores it. sex is 0 for female, 1
 * for male and 2 for not set. accessToken is sent as the Access-Token header; a user without one
 * keeps the token UserUtils stored before.
 */
public class UserBean {

    private String uid;
    private String nickname;
    private String position;
    private String mail;
    private String avatar;
    private int sex;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
