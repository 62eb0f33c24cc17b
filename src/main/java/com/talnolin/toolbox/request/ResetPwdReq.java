/*
 * Request body for a password reset, holding a phone number with the old and new passwords, each
 * readable and replaceable afterwards.
 */
package com.talnolin.toolbox.request;

public class ResetPwdReq {
    private String newPassword;
    private String phone;
    private String oldPassword;

    /**
     * Arguments run new password, phone, old password, which is not the order of the fields, so
     * swapping the two password strings still compiles.
     */
    public ResetPwdReq(String newPassword, String phone, String oldPassword) {
        this.newPassword = newPassword;
        this.phone = phone;
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
