/*
 * Heartbeat request that carries its own Action and ActionParams inside an envelope whose outer
 * action is "YunApi". Each instance gets a random UUID as RequestId when it is built. Device IDs
 * go into the parameter map instead of a dedicated field.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.UUID;

public class HeartBeatRequest {
    @Expose
    @SerializedName("AppKey")
    private String appKey;

    @Expose
    @SerializedName("AccessToken")
    private String accessToken;

    @Expose
    @SerializedName("RequestId")
    private final String requestId = UUID.randomUUID().toString();

    @Expose
    @SerializedName("Action")
    private final String action;

    @Expose
    @SerializedName("ActionParams")
    private final HashMap<String, Object> actionParams;

    public HeartBeatRequest() {
        action = "AppDeviceTraceHeartBeat";
        actionParams = new HashMap<>();
    }

    public HeartBeatRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    /**
     * Stored under the "DeviceIds" key, so a second call replaces the first array instead of
     * adding to it.
     */
    public HeartBeatRequest setDeviceIds(String[] deviceIds) {
        actionParams.put("DeviceIds", deviceIds);
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public HeartBeatRequest setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * Returns the literal instead of the field. Both currently hold the same value.
     */
    public String getAction() {
        return "AppDeviceTraceHeartBeat";
    }

    public HashMap<String, Object> getActionParams() {
        return actionParams;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The outer envelope action is "YunApi", while the specific operation is named by this
     * object's own Action field.
     */
    public RequestEnvelope<HeartBeatRequest> toEnvelope() {
        RequestEnvelope<HeartBeatRequest> envelope = new RequestEnvelope<>();
        return envelope.setAction("YunApi")
                .setParams(this);
    }
}
