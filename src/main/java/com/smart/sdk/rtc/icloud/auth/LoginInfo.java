/*
 * Holds one login session's tokens, expiry, user details and a status code as a mutable bean that
 * Gson maps to and from JSON. Every field carries @Expose, so a Gson that drops unannotated fields
 * still keeps all of them, and the snake_case keys match the token fields. SdkClient saves it
 * through AuthStore and reads the token, token type, refresh token and status back to build
 * headers.
 */
package com.smart.sdk.rtc.icloud.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginInfo {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("token_type")
    private String tokenType;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;
    @Expose
    @SerializedName("expires_in")
    private int expiresIn;
    @Expose
    private String scope;
    @Expose
    private String loginName;
    /**
     * Boxed, so an absent value stays null after parsing rather than becoming false.
     */
    @Expose
    private Boolean online;
    @Expose
    @SerializedName("user_info")
    private UserInfo userInfo;
    /**
     * Starts at 0; SdkClient.saveLoginInfo forces it back to 0, saveAccessToken stores the
     * caller's value, and buildBasicAuth appends it after the access token.
     */
    @Expose
    private int status = 0;

    public String getAccessToken() {
        return accessToken;
    }
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getScope() {
        return this.scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getStatus() {
        return status;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
