/*
 * Generic JSON wrapper of action, params and reqId around a request object. The constructor,
 * setAction and setParams are package-private, so only model classes such as ActivePushRequest and
 * HeartBeatRequest build envelopes through their toEnvelope methods.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestEnvelope<T> {
    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("params")
    private T params;

    @Expose
    @SerializedName("reqId")
    private String reqId = "-1";

    RequestEnvelope() {
    }

    RequestEnvelope<T> setParams(T params) {
        this.params = params;
        return this;
    }

    RequestEnvelope<T> setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }

    public RequestEnvelope<T> setReqId(String reqId) {
        this.reqId = reqId;
        return this;
    }

    public T getParams() {
        return params;
    }

    public String getReqId() {
        return reqId;
    }
}
