/*
 * Deprecated TRTCOption implementation that only keeps the Context it was built with and has no
 * behaviour.
 */
package com.smart.sdk.rtc.trtc.impl;

import android.content.Context;

import com.smart.sdk.rtc.trtc.TRTCOption;

@Deprecated
public class TrtcOptionImpl implements TRTCOption {
    private final Context context;

    public TrtcOptionImpl(Context context) {
        this.context = context;
    }
}
