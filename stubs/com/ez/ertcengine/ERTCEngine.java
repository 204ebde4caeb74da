// Stand-in for the EZVIZ RTC SDK's ERTCEngine (com.ez.ertcengine), a device/cloud SDK that isn't
// served: one engine at a time, in rooms kept in memory. Entering or leaving a room is reported to
// the listener on the main thread; a remote party (the intercom device) joins and leaves through
// remoteJoin/remoteLeave, standing for the device; setRemoteView shows a user's video in a canvas.
package com.ez.ertcengine;

import android.os.Handler;
import android.os.Looper;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCListener;
import com.ez.basertc.view.VideoCanvasView;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ERTCEngine {
    /** Error codes the stand-in answers: init without a context or app id. */
    public static final int ERROR_INVALID_CONFIG = 1;

    private static final Map<String, Set<String>> ROOMS = new ConcurrentHashMap<>();
    private static volatile ERTCEngine engine;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile RTCListener listener;
    private volatile String roomId;
    private boolean roomSound = true, localAudio = true, localVideo = true, dualStream;
    private RTCConstant.ERTCVideoEncParam encParam;

    public interface OnInitListener {
        void onInitialization(ERTCEngine engine);

        void onError(int errorCode);
    }

    public static void init(RTCConstant.RTCEngineConfig config, OnInitListener listener) {
        if (config == null || config.context == null || config.appId == null || config.appId.isEmpty()) {
            listener.onError(ERROR_INVALID_CONFIG);
            return;
        }
        engine = new ERTCEngine();
        listener.onInitialization(engine);
    }

    public static void destroyEngine() {
        ERTCEngine e = engine;
        engine = null;
        if (e != null && e.roomId != null) ROOMS.remove(e.roomId);
    }

    public void enableRoomSound(boolean enable) { roomSound = enable; }
    public void enableLocalAudio(boolean enable) { localAudio = enable; }
    public void enableLocalVideo(boolean enable) { localVideo = enable; }
    public void setRTCListener(RTCListener listener) { this.listener = listener; }
    public void setVideoEncoderParam(RTCConstant.ERTCVideoEncParam param) { encParam = param; }
    public void enableDualStreamMode(boolean enable) { dualStream = enable; }

    public void enterRoom(RTCConstant.EnterParam param, RTCConstant.Scene scene) {
        if (param.roomId == null || param.roomId.isEmpty() || param.token == null || param.token.isEmpty()) {
            throw new IllegalArgumentException("room id and token are required");
        }
        roomId = param.roomId;
        ROOMS.computeIfAbsent(roomId, r -> ConcurrentHashMap.newKeySet());
        report(l -> l.onEnterRoomSuccess());
    }

    public void exitRoom() {
        if (roomId == null) return;
        ROOMS.remove(roomId);
        roomId = null;
        report(l -> l.onExitRoom(0));
    }

    public void setRemoteView(String userId, int streamIndex, VideoCanvasView view) {
        if (view != null) view.render(roomId != null && ROOMS.getOrDefault(roomId, Set.of()).contains(userId) ? userId : null);
    }

    public void setRemoteViewChanged(VideoCanvasView view, String userId) {
        setRemoteView(userId, 1, view);
    }

    /** The remote party (intercom device) enters a room: its video and audio become available. */
    public static void remoteJoin(String roomId, String userId) {
        ROOMS.computeIfAbsent(roomId, r -> ConcurrentHashMap.newKeySet()).add(userId);
        ERTCEngine e = engine;
        if (e != null && roomId.equals(e.roomId)) e.report(l -> {
            l.onRemoteUserEnterRoom(userId);
            l.onUserVideoAvailable(userId, true, 1);
            l.onUserAudioAvailable(userId, true);
        });
    }

    /** The remote party hangs up. */
    public static void remoteLeave(String roomId, String userId) {
        Set<String> users = ROOMS.get(roomId);
        if (users != null) users.remove(userId);
        ERTCEngine e = engine;
        if (e != null && roomId.equals(e.roomId)) e.report(l -> l.onRemoteUserLeaveRoom(userId, 0));
    }

    private interface Report {
        void to(RTCListener listener);
    }

    private void report(Report report) {
        main.post(() -> {
            RTCListener l = listener;
            if (l != null) report.to(l);
        });
    }
}
