package com.talnolin.model.bean;

/**
 * The token sign-in hands out; it is sent back as the Access-Token header.
 */
public class TokenBean {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
