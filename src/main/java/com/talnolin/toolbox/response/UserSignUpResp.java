package com.talnolin.toolbox.response;

/**
 * User sign-up response
 */
public class UserSignUpResp {
    /**
     * This response carries no fields.
     */
    public UserSignUpResp() {
    }
}
