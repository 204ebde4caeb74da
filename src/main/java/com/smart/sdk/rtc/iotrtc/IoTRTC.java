/*
 * Declares the intercom session API on top of TRTCCalling. subscribe delivers call messages,
 * setCurSession picks the session that accept, monitorToTalk and hangup act on, and monitorDevice
 * creates a session itself. Signalling methods return Single results, while hangup, destroy and
 * the media settings act at once.
 */
package com.smart.sdk.rtc.iotrtc;

import com.smart.sdk.rtc.icloud.entity.ResultDTO;
import com.smart.sdk.rtc.iotrtc.entity.CallData;
import com.smart.sdk.rtc.iotrtc.entity.CallMessage;
import com.smart.sdk.rtc.trtc.TRTCCalling;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * 对讲会话
 */
public interface IoTRTC extends TRTCCalling {
    /**
     * 订阅呼叫消息
     */
    Observable<CallMessage> subscribe();

    /**
     * accept fails unless a session has been set here or by monitorDevice.
     */
    void setCurSession(CallMessage callMessage);

    /**
     * 开锁
     *
     * @param sn  设备sn
     * @param pwd 开锁密码
     */
    Single<ResultDTO> unlock(String sn, String pwd);

    /**
     * 接听当前会话
     */
    Single<ResultDTO> accept();

    /**
     * 挂断当前会话，无需订阅
     */
    void hangup();

    void setHandsFree(boolean handsFree);

    /**
     * 监视设备，成功时返回会话 {@link CallMessage}
     */
    Single<ResultDTO> monitorDevice(CallData callData);

    /**
     * 监视转对讲
     */
    Single<ResultDTO> monitorToTalk(String sn);

    /**
     * 退出房间并清除会话
     */
    void destroy();

    void setRTCListener(IoTRTCListener listener);

    void startRemoteView(String userId, TXCloudVideoView view);
}
