/*
 * UserToken extended with one extra key/value string pair; the pair is plain state and no other
 * field depends on it.
 */
package com.smart.sdk.rtc.icloud.api;

import com.smart.sdk.rtc.icloud.model.UserToken;

public class ExtraUserInfo extends UserToken {
    private String extraKey;
    private String extraValue;

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public String getExtraValue() {
        return extraValue;
    }
}
