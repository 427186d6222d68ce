package com.ixrovik.virtuoso.models;

/**
 * An operation token, sent with the sign-up.
 */
public class PPOperationTokenModel {

    /**
     * The token.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
