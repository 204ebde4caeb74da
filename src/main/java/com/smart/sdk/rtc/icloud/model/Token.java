/*
 * Token string with an expiry, read from or written to JSON as "token" and "expireAt". isExpired
 * treats a missing token as already expired.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {
    @Expose
    @SerializedName("token")
    private String token;
    // Expiry time in seconds since the epoch
    @Expose
    @SerializedName("expireAt")
    private long expireAt;

    public void clear() {
        token = null;
        expireAt = 0;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        // An empty or null token is expired whatever expireAt holds. After clear(), both checks
        // report it as expired.
        if (token == null || token.length() == 0) {
            return true;
        }
        // Seconds are scaled to milliseconds before comparing. For example, expireAt 1700000000
        // becomes 1700000000000 ms, and the token is expired once the clock passes it.
        return System.currentTimeMillis() > expireAt * 1000;
    }
}
