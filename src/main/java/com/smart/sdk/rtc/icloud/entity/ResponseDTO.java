/*
 * Adds a typed data payload to the code and msg of ResultDTO. success leaves code at its default
 * 0, so the result is successful and msg is null.
 */
package com.smart.sdk.rtc.icloud.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cloud response {code, msg, data}.
 */
public class ResponseDTO<T> extends ResultDTO {
    @Expose
    @SerializedName("data")
    private T data;

    public static <T> ResponseDTO<T> success(T data) {
        ResponseDTO<T> dto = new ResponseDTO<>();
        dto.setData(data);
        return dto;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
