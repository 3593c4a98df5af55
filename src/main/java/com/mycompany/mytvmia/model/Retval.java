/*
 * Gson target shared by three replies. SplashActivity compares opstatus with "1" and, on success,
 * copies accToken, user and countryCode into the managers. On failure it shows errorMsg instead.
 * sessUid is filled by Gson but has no getter, so callers cannot read it.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The reply of login, token check and close session. accToken, user and countryCode come with a
 * successful login.
 */
public class Retval implements Serializable {
    @Expose
    private String opstatus;
    @Expose
    private String sessUid;
    @Expose
    private String errorMsg;
    @Expose
    private String accToken;
    @Expose
    private User user;
    @Expose
    private String countryCode;

    public String getOpstatus() {
        return opstatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAccToken() {
        return accToken;
    }

    public User getUser() {
        return user;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
