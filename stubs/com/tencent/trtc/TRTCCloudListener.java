package com.tencent.trtc;

import android.os.Bundle;

/**
 * Stand-in for the Tencent TRTC SDK's event callbacks (see TRTCCloud).
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }
}
