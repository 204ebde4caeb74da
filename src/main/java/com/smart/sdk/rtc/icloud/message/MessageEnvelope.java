/*
 * Describes one message by its id, type, timestamp, product and source details, plus a string
 * payload. Gson maps each field to the short JSON key in its @SerializedName, and every field is
 * marked @Expose. The class only holds values, and callers fill it in through setters.
 */
package com.smart.sdk.rtc.icloud.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageEnvelope {
    @SerializedName("msgId")
    @Expose
    private String msgId;
    @SerializedName("msgType")
    @Expose
    private String msgType;
    /**
     * Defaults to the creation time in milliseconds since the epoch and is serialized as ts;
     * setTimestamp overrides it.
     */
    @SerializedName("ts")
    @Expose
    private long timestamp = System.currentTimeMillis();
    @SerializedName("productId")
    @Expose
    private String productId;
    /**
     * Stays 0 unless setProductType is called.
     */
    @SerializedName("productType")
    @Expose
    private int productType = 0;
    @SerializedName("sourceDesc")
    @Expose
    private String sourceDesc;
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    /**
     * Carried as a string, so structured content must already be serialized before it is passed to
     * setPayload.
     */
    @SerializedName("payload")
    @Expose
    private String payload;
    /**
     * Set separately from payload; nothing here derives it from the payload string, so callers
     * keep the two consistent.
     */
    @SerializedName("payloadLen")
    @Expose
    private int payloadLen;

    public String getDeviceName() {
        return deviceName;
    }

    public void setPayloadLen(int payloadLen) {
        this.payloadLen = payloadLen;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getPayloadLen() {
        return payloadLen;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public int getProductType() {
        return productType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }
}
