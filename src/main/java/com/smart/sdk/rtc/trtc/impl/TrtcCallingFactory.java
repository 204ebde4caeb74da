package com.smart.sdk.rtc.trtc.impl;

import android.content.Context;

import com.smart.sdk.rtc.RTCSdk;
import com.smart.sdk.rtc.trtc.TRTCCalling;

@Deprecated
public class TrtcCallingFactory {
    /**
     * The call session of the SDK, which the context was given to by RTCSdk.init.
     */
    public static TRTCCalling create(Context context) {
        return RTCSdk.iotRTC();
    }
}
