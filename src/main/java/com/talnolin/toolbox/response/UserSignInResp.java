/*
 * Holds what a sign-in returns: a user bean and a token bean, each read and replaced through its
 * own getter and setter, both null until set.
 */
package com.talnolin.toolbox.response;

import com.talnolin.model.bean.TokenBean;
import com.talnolin.model.bean.UserBean;

public class UserSignInResp {
    public UserSignInResp() {
    }

    private UserBean user;
    private TokenBean token;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public TokenBean getToken() {
        return token;
    }

    public void setToken(TokenBean token) {
        this.token = token;
    }
}
