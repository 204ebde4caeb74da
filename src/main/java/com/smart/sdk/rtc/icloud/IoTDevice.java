/*
 * Rx contract for one device control call; the Single gives the server's ResponseDTO with its data
 * left as raw JSON.
 */
package com.smart.sdk.rtc.icloud;

import com.google.gson.JsonElement;
import com.smart.sdk.rtc.icloud.entity.DeviceActionDTO;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;

import io.reactivex.Single;

public interface IoTDevice {
    /**
     * 设备控制
     *
     * @param dto 设备动作
     * @return 设备返回的数据
     */
    Single<ResponseDTO<JsonElement>> controlDeviceAction(DeviceActionDTO dto);
}
