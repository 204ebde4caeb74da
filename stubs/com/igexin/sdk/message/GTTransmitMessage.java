// Stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message).
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String messageId;
    private final String taskId;
    private final String payloadId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, String taskId, String payloadId, byte[] payload) {
        this.messageId = messageId;
        this.taskId = taskId;
        this.payloadId = payloadId;
        this.payload = payload;
    }

    public String getMessageId() { return messageId; }

    public String getTaskId() { return taskId; }

    public String getPayloadId() { return payloadId; }

    public byte[] getPayload() { return payload; }
}
