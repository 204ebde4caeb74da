// Stand-in for the Getui push SDK's notification message (com.igexin.sdk.message).
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String messageId;
    private final String taskId;
    private final String title;
    private final String content;
    private final String payload;
    private final String intentUri;
    private final String url;

    public GTNotificationMessage(String messageId, String taskId, String title, String content,
                                 String payload, String intentUri, String url) {
        this.messageId = messageId;
        this.taskId = taskId;
        this.title = title;
        this.content = content;
        this.payload = payload;
        this.intentUri = intentUri;
        this.url = url;
    }

    public String getMessageId() { return messageId; }

    public String getTaskId() { return taskId; }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getPayload() { return payload; }

    public String getIntentUri() { return intentUri; }

    public String getUrl() { return url; }
}
