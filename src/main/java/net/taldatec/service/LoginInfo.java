package net.taldatec.service;

import java.io.Serializable;

/**
 * The login of an object-protocol client; sessionId is the id it sends with each request.
 */
public class LoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer userId;
    private String userNm;
    private String sessionId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserNm() {
        return userNm;
    }

    public void setUserNm(String userNm) {
        this.userNm = userNm;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
