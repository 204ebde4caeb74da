package com.smart.sdk.rtc.trtc;

/**
 * @deprecated
 */
@Deprecated
public interface TRTCOption {
}
