/*
 * Token that also records a user ID. copyFrom refreshes the token and expiry from another Token.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserToken extends Token {
    @Expose
    @SerializedName("userId")
    private String userId;

    /**
     * Only the token and expiry are copied, and the userId is kept either way. A null source
     * clears the token, making isExpired true.
     */
    public void copyFrom(Token other) {
        if (other == null) {
            super.clear();
        } else {
            super.setToken(other.getToken());
            super.setExpireAt(other.getExpireAt());
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
