/*
 * A call session made of its id, status, device alias and the CallData it concerns, all mapped by
 * Gson. IoTRTCImpl decrypts incoming sessions from pushed envelopes, builds its own for
 * monitoring, and changes callStatus in place when a call moves to talking.
 */
package com.smart.sdk.rtc.iotrtc.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A call session as the cloud reports it. callStatus: 0 ended, 1 incoming, 2 talking, 3 monitoring.
 */
public class CallMessage {
    @Expose
    @SerializedName("callId")
    private String callId;
    /**
     * Stays 0 when the key is missing, and 0 means the call has ended.
     */
    @Expose
    @SerializedName("callStatus")
    private int callStatus;
    @Expose
    @SerializedName("deviceAlias")
    private String deviceAlias;
    @Expose
    @SerializedName("data")
    private CallData data;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public CallData getData() {
        return data;
    }

    public void setData(CallData data) {
        this.data = data;
    }
}
