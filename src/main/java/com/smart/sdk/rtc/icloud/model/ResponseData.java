/*
 * Inner payload of an ApiResponse, with a request ID, an optional error and a raw JSON data
 * element left for callers to parse.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseData {
    @Expose
    @SerializedName("RequestId")
    private String requestId;

    @Expose
    @SerializedName("Error")
    private ErrorInfo error;

    @Expose
    @SerializedName(value = "Data", alternate = {"TRTCParams"})
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public ErrorInfo getError() {
        return error;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Success here depends only on the absence of an Error object and is independent of
     * ApiResponse's numeric code.
     */
    public boolean isSuccess() {
        return error == null;
    }
}
