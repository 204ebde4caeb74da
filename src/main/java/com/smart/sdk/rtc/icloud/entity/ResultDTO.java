/*
 * Base of ResponseDTO, holding the integer code and message. A newly built instance has code 0 and
 * counts as successful until setCode changes it.
 */
package com.smart.sdk.rtc.icloud.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an SDK call: code 0 is success, anything else carries msg.
 */
public class ResultDTO {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Only an exact 0 passes; negative codes count as failure just as positive ones do.
     */
    public boolean isSuccessful() {
        return code == 0;
    }
}
