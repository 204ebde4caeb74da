/*
 * Request body that names a device by product id, serial number and device name. Gson writes the
 * three fields under the same keys. The object cannot change after construction because it has no
 * setters.
 */
package com.smart.sdk.rtc.icloud.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Query for the current call of a device.
 */
public class CallRegainDTO {
    @Expose
    @SerializedName("productId")
    private String productId;
    @Expose
    @SerializedName("sn")
    private String sn;
    @Expose
    @SerializedName("deviceName")
    private String deviceName;

    public CallRegainDTO(String productId, String sn, String deviceName) {
        this.productId = productId;
        this.sn = sn;
        this.deviceName = deviceName;
    }
}
