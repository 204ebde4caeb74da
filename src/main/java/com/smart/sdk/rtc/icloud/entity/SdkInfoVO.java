/*
 * Plain mutable holder for two token and user-id pairs and an expiry value, with no validation or
 * behaviour. Its fields have no Gson annotations, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation, like AuthStore's default one, would skip all of them.
 */
package com.smart.sdk.rtc.icloud.entity;

public class SdkInfoVO {

    private String auToken;
    private String auUserId;
    private String txToken;
    private String txUserId;
    private long expireAt;

    public String getAuToken() {
        return auToken;
    }

    public String getAuUserId() {
        return auUserId;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getTxToken() {
        return txToken;
    }

    public String getTxUserId() {
        return txUserId;
    }

    public void setAuToken(String auToken) {
        this.auToken = auToken;
    }

    public void setAuUserId(String auUserId) {
        this.auUserId = auUserId;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setTxToken(String txToken) {
        this.txToken = txToken;
    }

    public void setTxUserId(String txUserId) {
        this.txUserId = txUserId;
    }
}
