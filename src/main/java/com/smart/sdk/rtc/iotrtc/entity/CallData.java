/*
 * Gson-mapped bean of call parameters, with each field written under its own name. IoTRTCImpl
 * sends this object as the RPC params of every signalling request.
 */
package com.smart.sdk.rtc.iotrtc.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The call's parameters: the device called (sn), its project, who calls, the device's snapshot
 * and, for unlocking, the lock password.
 */
public class CallData {
    /**
     * Holds the device sn. IoTRTCImpl also copies it into the envelope's device name and compares
     * it with the sn passed to monitorToTalk.
     */
    @Expose
    @SerializedName("callTarget")
    private String callTarget;
    @Expose
    @SerializedName("callTargetProject")
    private String callTargetProject;
    @Expose
    @SerializedName("sourceDesc")
    private String sourceDesc;
    @Expose
    @SerializedName("callPicture")
    private String callPicture;
    /**
     * Only unlock sets it. Other requests send the session's own data, where it may stay null.
     */
    @Expose
    @SerializedName("password")
    private String password;

    public String getCallTarget() {
        return callTarget;
    }

    public void setCallTarget(String callTarget) {
        this.callTarget = callTarget;
    }

    public String getCallTargetProject() {
        return callTargetProject;
    }

    public void setCallTargetProject(String callTargetProject) {
        this.callTargetProject = callTargetProject;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public String getCallPicture() {
        return callPicture;
    }

    public void setCallPicture(String callPicture) {
        this.callPicture = callPicture;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
