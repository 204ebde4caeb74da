/*
 * Error block of a ResponseData, holding a string code and a message. The constants are code
 * strings that callers can compare with getCode.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorInfo {
    public static final String INTERNAL_ERROR = "InternalError";
    public static final String INVALID_PARAMETER_VALUE = "InvalidParameterValue";
    public static final String INVALID_ACCESS_TOKEN = "InvalidParameterValue.InvalidAccessToken";

    @Expose
    @SerializedName("Code")
    private String code;

    @Expose
    @SerializedName("Message")
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
