/*
 * Top-level reply parsed from JSON, with a numeric code, a message and a nested ResponseData.
 * Success means code 0.
 */
package com.smart.sdk.rtc.icloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("data")
    private ResponseData data;
    @Expose
    @SerializedName("code")
    private int code = -1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResponseData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
