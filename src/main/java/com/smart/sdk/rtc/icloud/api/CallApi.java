/*
 * Retrofit interface for call and device endpoints, resolved against the base URL given to
 * BaseApiClient.createService. Each method POSTs a Gson-serialised body and returns a Single that
 * emits the parsed ResponseDTO.
 */
package com.smart.sdk.rtc.icloud.api;

import com.google.gson.JsonElement;
import com.smart.sdk.rtc.icloud.message.MessageEnvelope;
import com.smart.sdk.rtc.icloud.entity.CallRegainDTO;
import com.smart.sdk.rtc.icloud.entity.DeviceActionDTO;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;
import com.smart.sdk.rtc.iotrtc.entity.CallMessage;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CallApi {
    /**
     * SDK发起呼叫
     *
     * @param envelope {@link  MessageEnvelope }
     * @return 呼叫信息
     */
    @POST("v1/api/call")
    Single<ResponseDTO<MessageEnvelope>> startCall(@Body MessageEnvelope envelope);

    /**
     * The response data is left as a raw JsonElement, so the caller must interpret its shape.
     */
    @POST("v1/api/device/manage/action")
    Single<ResponseDTO<JsonElement>> controlDeviceAction(@Body DeviceActionDTO dto);

    /**
     * 查询呼叫信息
     *
     * @param dto 查询呼叫结果{@link  CallRegainDTO}
     * @return 呼叫参数{@link CallMessage}
     */
    @POST("v1/api/user/callRegain")
    Single<ResponseDTO<CallMessage>> getUserCallStatus(@Body CallRegainDTO dto);
}
