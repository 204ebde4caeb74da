/*
 * Names a remote method and carries its CallData parameters and a client token. Gson maps the
 * three fields to the keys method, clientToken and params, and all of them are marked @Expose so
 * an expose-filtering Gson keeps them.
 */
package com.smart.sdk.rtc.icloud.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.sdk.rtc.iotrtc.entity.CallData;

public class RpcRequest {

    @SerializedName("method")
    @Expose
    private String method;
    @SerializedName("clientToken")
    @Expose
    private String clientToken;
    @SerializedName("params")
    @Expose
    private CallData params;

    public String getClientToken() {
        return clientToken;
    }

    public void setParams(CallData params) {
        this.params = params;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public CallData getParams() {
        return params;
    }

}
