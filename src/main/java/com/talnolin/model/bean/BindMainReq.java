package com.talnolin.model.bean;

/**
 * Binds a mail address to the signed-in user.
 */
public class BindMainReq {

    private String mail;

    public BindMainReq(String mail) {
        this.mail = mail;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
