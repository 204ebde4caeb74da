/*
 * Sends device actions to the talkback URL. controlDeviceAction passes the DTO to CallApi and
 * returns its Single unchanged.
 */
package com.smart.sdk.rtc.icloud.api;

import com.google.gson.JsonElement;
import com.smart.sdk.rtc.icloud.IoTDevice;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.entity.DeviceActionDTO;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;

import io.reactivex.Single;

public class IoTDeviceImpl extends BaseApiClient implements IoTDevice {
    /**
     * Java runs this initializer after the super constructor, so the service is made after
     * BaseApiClient has received the talkback URL.
     */
    private final CallApi callApi = createService(CallApi.class);

    public IoTDeviceImpl(ExtraUserInfo userInfo) {
        super(SdkClient.getInstance().getTalkbackUrl());
    }

    @Override
    public Single<ResponseDTO<JsonElement>> controlDeviceAction(DeviceActionDTO dto) {
        return callApi.controlDeviceAction(dto);
    }
}
