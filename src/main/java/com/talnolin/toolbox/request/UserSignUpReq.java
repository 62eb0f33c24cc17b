/*
 * Holds the data for creating an account: the phone, its region code, the password and the
 * verification code. It is a plain bean with no checks. TestSupport.login fills it in the same
 * way, with region "86" and the code read back from the test backend.
 */
package com.talnolin.toolbox.request;

/**
 * Sign-up request; code is the verification code sent for the REGISTER action.
 */
public class UserSignUpReq {

    private String phone;
    private String code;
    private String password;
    private String regionCode;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
