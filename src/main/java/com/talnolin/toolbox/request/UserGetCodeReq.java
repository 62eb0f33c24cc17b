package com.talnolin.toolbox.request;

/**
 * Asks the server to send a verification code to phone. action says what the code is for:
 * REGISTER or GLOBAL_REGISTER for a sign-up, CHANGE_PASSWORD or GLOBAL_CHANGE_PASSWORD for a
 * password reset.
 */
public class UserGetCodeReq {

    private String phone;
    private String regionCode;
    private String action;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
