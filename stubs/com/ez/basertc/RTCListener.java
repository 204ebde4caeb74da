// Stand-in for the EZVIZ RTC SDK's RTCListener (com.ez.basertc), a device/cloud SDK that isn't served:
// what the engine reports about the room; each method does nothing unless overridden.
package com.ez.basertc;

public abstract class RTCListener {
    public void onEnterRoomSuccess() {}
    public void onRemoteUserEnterRoom(String userId) {}
    public void onExitRoom(int reason) {}
    public void onRemoteUserLeaveRoom(String userId, int reason) {}
    public void onFirstLocalVideoFrame(int width, int height) {}
    public void onFirstRemoteVideoFrame(String userId, int width, int height) {}
    public void onUserVideoAvailable(String userId, boolean available, int streamIndex) {}
    public void onUserAudioAvailable(String userId, boolean available) {}
    public void onNetworkQuality(String userId, int upNetQuality, int downNetQuality) {}
    public void onRecvCustomMsg(String userId, byte[] message, int messageSize) {}
    public void onDisplayLoadingState(String userId, long unDisplayTime) {}
    public void onForceStopShareScreen() {}
}
