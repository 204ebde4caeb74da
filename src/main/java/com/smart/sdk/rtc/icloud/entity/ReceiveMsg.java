package com.smart.sdk.rtc.icloud.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.smart.sdk.rtc.icloud.message.MessageEnvelope;

/**
 * A message the cloud pushes to the user: its action and the envelope it carries.
 */
public class ReceiveMsg {
    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("data")
    private MessageEnvelope data;

    public String getAction() {
        return action;
    }

    public MessageEnvelope getData() {
        return data;
    }
}
