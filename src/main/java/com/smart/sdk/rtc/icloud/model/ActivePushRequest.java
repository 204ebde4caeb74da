/*
 * Request parameters for the "ActivePush" action: an app key, an access token and a list of device
 * IDs. The fluent setters fill it, and toEnvelope wraps it for sending.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivePushRequest {
    @Expose
    @SerializedName("AppKey")
    private String appKey;
    @Expose
    @SerializedName("AccessToken")
    private String accessToken;
    @Expose
    @SerializedName("DeviceIds")
    private String[] deviceIds;

    public ActivePushRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public ActivePushRequest setDeviceIds(String[] deviceIds) {
        this.deviceIds = deviceIds;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ActivePushRequest setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String[] getDeviceIds() {
        return deviceIds;
    }

    /**
     * The envelope holds this object itself rather than a copy, so later setter calls change what
     * the envelope serializes.
     */
    public RequestEnvelope<ActivePushRequest> toEnvelope() {
        return new RequestEnvelope<ActivePushRequest>()
                .setAction("ActivePush")
                .setParams(this);
    }
}
