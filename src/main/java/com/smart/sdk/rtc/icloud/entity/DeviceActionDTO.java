package com.smart.sdk.rtc.icloud.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An action to run on a device, e.g. {sn, action, value}.
 */
public class DeviceActionDTO {
    @Expose
    @SerializedName("sn")
    private String sn;
    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("value")
    private String value;

    public DeviceActionDTO(String sn, String action, String value) {
        this.sn = sn;
        this.action = action;
        this.value = value;
    }
}
