package com.tencent.trtc;

import android.content.Context;
import android.media.AudioManager;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent TRTC SDK's engine (com.tencent.liteav:LiteAVSDK_TRTC is served, but its
 * classes load native Android libraries that the JVM can't load). No media flows: it keeps the
 * room entered, sets the device's audio mode and route as a call does, and shows a remote user in
 * a view by naming the user on it. The TRTC media cloud's remote-user events come through
 * {@link #remoteUserVideoAvailable}.
 */
public class TRTCCloud {
    private static TRTCCloud instance;
    private final AudioManager audioManager;
    private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private TRTCCloudDef.TRTCParams room;

    private TRTCCloud(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void addListener(TRTCCloudListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
    }

    public void exitRoom() {
        room = null;
    }

    /** The room entered, or null: what the media cloud would have this user in. */
    public TRTCCloudDef.TRTCParams getRoom() {
        return room;
    }

    public void startLocalAudio(int quality) {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void stopLocalAudio() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void setAudioRoute(int route) {
        audioManager.setSpeakerphoneOn(route == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        view.setUserId(userId);
    }

    /** What the media cloud reports when a remote user in the room starts or stops video. */
    public void remoteUserVideoAvailable(String userId, boolean available) {
        for (TRTCCloudListener listener : listeners) {
            listener.onUserVideoAvailable(userId, available);
        }
    }
}
