/*
 * Implements the intercom session over two channels: signalling requests and the TRTC room. Each
 * signalling method wraps a CallData in an RPC request, encrypts it into a message envelope, posts
 * it to the talkback URL, then decrypts and checks the reply; the data of a successful reply
 * supplies the TRTC room parameters. curSession is the shared state: it is set from pushed
 * messages or by monitorDevice, read by accept, unlock, monitorToTalk and hangup, and cleared by
 * hangup and destroy. The TRTC instance is created on first use and released by destroy.
 */
package com.smart.sdk.rtc.iotrtc.impl;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.smart.sdk.rtc.RTCSdk;
import com.smart.sdk.rtc.crypto.CipherFactory;
import com.smart.sdk.rtc.crypto.Codec;
import com.smart.sdk.rtc.crypto.CryptoConstants;
import com.smart.sdk.rtc.icloud.api.BaseApiClient;
import com.smart.sdk.rtc.icloud.api.CallApi;
import com.smart.sdk.rtc.icloud.api.ExtraUserInfo;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;
import com.smart.sdk.rtc.icloud.entity.ResultDTO;
import com.smart.sdk.rtc.icloud.message.MessageEnvelope;
import com.smart.sdk.rtc.icloud.message.RpcRequest;
import com.smart.sdk.rtc.icloud.model.ResponseData;
import com.smart.sdk.rtc.iotrtc.IoTRTC;
import com.smart.sdk.rtc.iotrtc.IoTRTCListener;
import com.smart.sdk.rtc.iotrtc.entity.CallData;
import com.smart.sdk.rtc.iotrtc.entity.CallMessage;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The call session: call signalling goes to the talkback API as encrypted message envelopes, the
 * replies' TRTC parameters take the session into a TRTC room.
 */
public class IoTRTCImpl extends BaseApiClient implements IoTRTC {
    private static final Logger LOG = LoggerFactory.getLogger("RTCSdk");
    /**
     * Both constants match the callStatus values listed on CallMessage.
     */
    private static final int STATUS_TALKING = 2;
    private static final int STATUS_MONITORING = 3;
    private final Context context;
    private final ExtraUserInfo userInfo;
    /**
     * This initializer runs after the super constructor has set the talkback base URL.
     */
    private final CallApi callApi = createService(CallApi.class);
    /**
     * One cipher serves both directions: it encrypts request payloads and decrypts reply and push
     * payloads.
     */
    private final Codec cipher = CipherFactory.create(CryptoConstants.ALGORITHM);
    private TRTCCloud trtcCloud;
    private IoTRTCListener rtcListener;
    /**
     * volatile because map callbacks, which may run on another thread, write it. Methods copy it
     * to a local first, so one call always works on a single session.
     */
    private volatile CallMessage curSession;

    /**
     * Forwards TRTC's video and audio availability callbacks to the listener from setRTCListener
     * and drops them when none is set. Errors are only logged.
     */
    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (rtcListener != null) rtcListener.onUserVideoAvailable(userId, available);
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (rtcListener != null) rtcListener.onUserAudioAvailable(userId, available);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            LOG.warn("TRTC error: code={}, msg={}", errCode, errMsg);
        }
    };

    public IoTRTCImpl(Context context, ExtraUserInfo userInfo) {
        super(SdkClient.getInstance().getTalkbackUrl());
        this.context = context;
        this.userInfo = userInfo;
    }

    /**
     * Takes the shared TRTC instance on first use and registers the listener once. It is
     * synchronized like destroy, so creating and releasing the instance cannot overlap.
     */
    private synchronized TRTCCloud trtc() {
        if (trtcCloud == null) {
            trtcCloud = TRTCCloud.sharedInstance(context);
            trtcCloud.addListener(trtcListener);
        }
        return trtcCloud;
    }

    /** 解开信封，解析失败时返回 null */
    private <T> T open(MessageEnvelope envelope, Class<T> clazz) {
        try {
            // Any RuntimeException from decryption or from Gson is logged with the envelope's
            // message id and turned into null.
            return gson.fromJson(cipher.decryptString(envelope.getPayload()), clazz);
        } catch (RuntimeException e) {
            LOG.warn("信封无法解析: msgId={}", envelope.getMsgId(), e);
            return null;
        }
    }

    /** 发送信令，应答中的错误转为失败结果 */
    private Single<ResponseDTO<ResponseData>> call(String method, String callId, CallData params) {
        RpcRequest request = new RpcRequest();
        request.setMethod(method);
        // The call id also serves as the client token, so it is null for monitor and for unlock
        // when there is no session.
        request.setClientToken(callId);
        request.setParams(params);
        String json = gson.toJson(request);
        MessageEnvelope envelope = new MessageEnvelope();
        // Each request gets a new random message id.
        envelope.setMsgId(UUID.randomUUID().toString());
        envelope.setMsgType(method);
        envelope.setProductId(SdkClient.getInstance().getProductId());
        envelope.setSourceDesc(userInfo.getUserId());
        envelope.setDeviceName(params.getCallTarget());
        envelope.setPayload(cipher.encryptString(json));
        // payloadLen is the byte length of the plaintext JSON, not of the encrypted payload.
        envelope.setPayloadLen(json.getBytes(StandardCharsets.UTF_8).length);
        return callApi.startCall(envelope).map(dto -> {
            ResponseDTO<ResponseData> result = new ResponseDTO<>();
            // The reply is decrypted only when the response succeeded and carries data; otherwise
            // reply stays null.
            ResponseData reply = dto.isSuccessful() && dto.getData() != null ? open(dto.getData(), ResponseData.class) : null;
            // There are three outcomes. A failed response keeps the server's code and msg. A
            // successful response whose envelope cannot be opened, or whose RPC reports failure,
            // becomes code 1; for example, a server code of 0 with an RPC error message X gives
            // code 1 and msg X. Only a successful RPC puts the reply into data, with code 0.
            if (!dto.isSuccessful()) {
                result.setCode(dto.getCode());
                result.setMsg(dto.getMsg());
            } else if (reply == null || !reply.isSuccess()) {
                result.setCode(1);
                result.setMsg(reply == null ? "应答无法解析" : reply.getError().getMessage());
            } else {
                result.setData(reply);
            }
            return result;
        });
    }

    /**
     * A local failure with code 1, returned when no request is sent at all.
     */
    private static ResultDTO failure(String msg) {
        ResultDTO dto = new ResultDTO();
        dto.setCode(1);
        dto.setMsg(msg);
        return dto;
    }

    private void enterRoom(ResponseData reply) {
        // A new default Gson maps the reply's data straight onto TRTCParams, so the keys in the
        // data must match the TRTCParams field names.
        TRTCCloudDef.TRTCParams params = new Gson().fromJson(reply.getData(), TRTCCloudDef.TRTCParams.class);
        trtc().enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    @Override
    public Observable<CallMessage> subscribe() {
        // Each pushed message's envelope is decrypted to a CallMessage. When open returns null,
        // fromCallable completes empty, so an unreadable message is skipped and the stream does
        // not end.
        return RTCSdk.iotAuth().subscribe()
                .flatMapMaybe(msg -> Maybe.fromCallable(() -> open(msg.getData(), CallMessage.class)));
    }

    @Override
    public void setCurSession(CallMessage callMessage) {
        // Does not touch TRTC; it only chooses the session that later calls act on.
        curSession = callMessage;
    }

    @Override
    public Single<ResultDTO> unlock(String sn, String pwd) {
        CallData data = new CallData();
        data.setCallTarget(sn);
        data.setPassword(pwd);
        CallMessage session = curSession;
        // Unlock works with or without a session; without one the client token is null. map(dto ->
        // dto) only widens the ResponseDTO result to the declared Single<ResultDTO>.
        return call("unlock", session == null ? null : session.getCallId(), data).map(dto -> dto);
    }

    @Override
    public Single<ResultDTO> accept() {
        CallMessage session = curSession;
        if (session == null) {
            return Single.just(failure("没有当前会话"));
        }
        // On success the session enters the room, starts speech-quality local audio and is marked
        // talking. On failure nothing changes locally and the failed result is returned.
        return call("accept", session.getCallId(), session.getData()).map(dto -> {
            if (dto.isSuccessful()) {
                enterRoom(dto.getData());
                trtc().startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
                session.setCallStatus(STATUS_TALKING);
            }
            return dto;
        });
    }

    @Override
    public void hangup() {
        CallMessage session = curSession;
        // The session is cleared first, so a second hangup sends no further signal.
        curSession = null;
        // Reads the field directly rather than calling trtc(), so hangup never creates a TRTC
        // instance.
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
            trtcCloud.exitRoom();
        }
        if (session != null) {
            // Runs on the IO scheduler without waiting: the local teardown has already happened,
            // so the result is only logged.
            call("hangup", session.getCallId(), session.getData())
                    .subscribeOn(Schedulers.io())
                    .subscribe(dto -> LOG.info("hangup: code={}", dto.getCode()), e -> LOG.warn("hangup failed", e));
        }
    }

    @Override
    public void setHandsFree(boolean handsFree) {
        // Goes through trtc(), so it creates the instance if needed and works before any call has
        // started.
        trtc().setAudioRoute(handsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    @Override
    public Single<ResultDTO> monitorDevice(CallData callData) {
        // Monitoring has no call id yet, so the client token is null; the reply's request id
        // becomes the new session's call id.
        return call("monitor", null, callData).map(dto -> {
            if (!dto.isSuccessful()) {
                return dto;
            }
            CallMessage session = new CallMessage();
            session.setCallId(dto.getData().getRequestId());
            session.setCallStatus(STATUS_MONITORING);
            session.setData(callData);
            // Replaces any existing session, then enters the room without starting local audio;
            // monitorToTalk starts that audio later.
            curSession = session;
            enterRoom(dto.getData());
            // Returns a ResponseDTO that carries the new session, with code 0.
            return ResponseDTO.success(session);
        });
    }

    @Override
    public Single<ResultDTO> monitorToTalk(String sn) {
        CallMessage session = curSession;
        // Refuses unless the current session has data whose callTarget equals sn. Because
        // sn.equals is called directly, a null sn throws NullPointerException.
        if (session == null || session.getData() == null || !sn.equals(session.getData().getCallTarget())) {
            return Single.just(failure("没有该设备的监视会话"));
        }
        // No new room is entered: the room joined by monitorDevice is kept, and only local audio
        // is added.
        return call("monitorToTalk", session.getCallId(), session.getData()).map(dto -> {
            if (dto.isSuccessful()) {
                trtc().startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
                session.setCallStatus(STATUS_TALKING);
            }
            return dto;
        });
    }

    @Override
    public synchronized void destroy() {
        // Drops the session, leaves the room, unregisters the listener and then destroys the
        // shared instance. After that, the next trtc() call builds a fresh instance and registers
        // the listener again.
        curSession = null;
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
            trtcCloud.removeListener(trtcListener);
            trtcCloud = null;
            TRTCCloud.destroySharedInstance();
        }
    }

    @Override
    public void setRTCListener(IoTRTCListener listener) {
        // Passing null stops forwarding; the TRTC callbacks then do nothing.
        this.rtcListener = listener;
    }

    @Override
    public void startRemoteView(String userId, TXCloudVideoView view) {
        // Shows the remote user's big (main) video stream. It goes through trtc(), so it creates
        // the instance if needed.
        trtc().startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }
}
