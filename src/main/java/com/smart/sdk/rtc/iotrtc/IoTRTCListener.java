package com.smart.sdk.rtc.iotrtc;

/**
 * Remote users' media in the current call.
 */
public interface IoTRTCListener {
    void onUserVideoAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);
}
