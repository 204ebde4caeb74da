package com.smart.sdk.rtc.trtc;

/**
 * @deprecated 呼叫请使用 {@link com.smart.sdk.rtc.iotrtc.IoTRTC}
 */
@Deprecated
public interface TRTCCalling {
}
