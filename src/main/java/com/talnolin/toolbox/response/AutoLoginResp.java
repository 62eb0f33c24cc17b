/*
 * Holds the token bean returned by an automatic login, set and read through one getter and setter.
 */
package com.talnolin.toolbox.response;

import com.talnolin.model.bean.TokenBean;

public class AutoLoginResp {
    public AutoLoginResp() {}
    private TokenBean token;

    public TokenBean getToken() {
        return token;
    }

    public void setToken(TokenBean token) {
        this.token = token;
    }
}
