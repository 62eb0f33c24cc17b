/*
 * Holds a password reset sent to the server: the phone, its region code, the verification code the
 * server sent, and the new password. It is a plain bean with getters and setters, and nothing here
 * checks the fields, so a field that is never set stays null.
 */
package com.talnolin.toolbox.request;

/**
 * Password reset by verification code; code is the one sent for the CHANGE_PASSWORD action.
 */
public class ForgetPwdReq {

    private String newPassword;
    private String phone;
    private String code;
    private String regionCode;

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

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

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
