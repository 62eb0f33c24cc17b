package com.talnolin.toolbox.request;

/**
 * Sign-in request with the phone number and password given at sign-up.
 */
public class UserSignInReq {

    private String phone;
    private String password;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
