package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent TRTC SDK's video view (LiteAVSDK_TRTC is served, but its classes load
 * native Android libraries that the JVM can't load). It holds the id of the user whose video it
 * shows.
 */
public class TXCloudVideoView extends FrameLayout {
    private String userId;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
