/*
 * Bridges uni-app JavaScript calls to the RTC SDK for a door-intercom flow: initialise, subscribe
 * to call messages, monitor a device, switch to talk, accept, unlock, hang up and toggle
 * hands-free. initSdk or localInit initialises RTCSdk, which the other methods then use through
 * iotRTC() and iotAuth(). Asynchronous SDK results are moved to the main thread and turned into
 * callback payloads. Every subscription joins one CompositeDisposable, which onActivityDestroy
 * disposes together with the hang-up receiver and the ringtone. Hang-up takes two paths: the
 * direct SDK call and a broadcast that TRTCReceiver turns into a session destroy.
 */
package elmevik.uniplugin.trtc;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import elmevik.uniplugin.trtc.entity.DeviceInfo;
import elmevik.uniplugin.trtc.utils.MediaPlayerUtils;

import com.alibaba.fastjson.JSON;
import com.smart.sdk.rtc.Config;
import com.smart.sdk.rtc.RTCSdk;
import com.smart.sdk.rtc.icloud.entity.ResultDTO;
import com.smart.sdk.rtc.icloud.entity.SdkInfoVO;
import com.smart.sdk.rtc.iotrtc.entity.CallData;
import com.smart.sdk.rtc.iotrtc.entity.CallMessage;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TrtcModule extends UniModule {

    private static final String TAG = "trtc-";
    /**
     * Collects every Rx subscription made here. Once it is disposed in onActivityDestroy, RxJava
     * immediately disposes anything added afterwards, so later calls deliver no results.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @UniJSMethod(uiThread = false)
    public void localInit() {
        Log.i(TAG, "localInit: ");
        // Uses the stable config builder, unlike initSdk, which builds its config from an
        // environment string.
        init();
        // 登陆
        login("13800000000");
    }

    public void init() {
        RTCSdk.init(Config.stableBuilder(mUniSDKInstance.getContext()).build());
    }

    public void login(String phone) {
        Disposable disposable = RTCSdk.iotAuth().login(phone, "YOUR_PASSWORD")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(((resultDTO, throwable) -> {
                    Log.i(TAG, "login: result" + resultDTO);
                    subscribe(null);
                }));
        compositeDisposable.add(disposable);
    }

    /**
     * 订阅消息
     *
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void subscribe(UniJSCallback callback) {
        Disposable disposable = RTCSdk.iotRTC().subscribe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callMessage -> {
                    // The callback is null when subscribe is called from initSdk or login.
                    // Messages are then received but dropped here.
                    if (callback == null) return;
                    callback.invoke(callMessage);
                }, t-> Log.e(TAG, "subscribe: 订阅异常"+ t));
        compositeDisposable.add(disposable);
    }

    /**
     * 监视设备后设置当前session
     *
     * @param callMessageStr CallMessage
     */
    @UniJSMethod(uiThread = false)
    public void setCurrentSession(String callMessageStr) {
        // Turns the JSON form of a CallMessage from the JS side back into the SDK type before
        // making it the current session.
        CallMessage callMessage = JSON.parseObject(callMessageStr, CallMessage.class);
        RTCSdk.iotRTC().setCurSession(callMessage);
    }

    /**
     * 初始化SDK
     *
     * @param env     String 环境
     * @param sdkInfo String SdkInfoVO
     */
    @UniJSMethod(uiThread = false)
    public void initSdk(String env, String sdkInfo) {
        Log.i(TAG, "initSdk: env=" + env + " data=" + sdkInfo);

        // 1. 初始化SDK并设置环境
        Config config = new Config.Builder(mUniSDKInstance.getContext())
                .setEnv(env).build();
        // Each call re-initialises the SDK with a fresh Config. It then adds another message
        // subscription and registers the receiver again.
        RTCSdk.init(config);

        // 2. 设置SdkInfo
        SdkInfoVO sdkInfoVO = JSON.parseObject(sdkInfo, SdkInfoVO.class);
        RTCSdk.iotAuth().setSdkInfo(sdkInfoVO);

        // 3. 订阅消息
        subscribe(null);

        // 4. 注册TRTC广播接收器
        CloudSdk.registerBroadcastReceiver(mUniSDKInstance.getContext());
    }

    /**
     * 开锁
     *
     * @param lockId 门口机Id 子设备
     * @param sn     呼叫的房间Id 主设备
     * @param flag   标志
     */
    @UniJSMethod(uiThread = false)
    public void onOpenLock(String lockId, String sn, String flag, UniJSCallback callback) {
        // A null or empty flag becomes a single space, so "" is sent as " ". Any other flag passes
        // through unchanged.
        String pwd = TextUtils.isEmpty(flag) ? " " : flag;
        // There is no subscribeOn, so the unlock request is subscribed on the calling thread. Only
        // the result is moved to the main thread.
        Disposable disposable = RTCSdk.iotRTC().unlock(sn, pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(((resultDTO, throwable) -> {
                    Log.i(TAG, "onOpenLock: result");
                    // 回调
                    if (callback == null) return;
                    // An error maps to a fixed failure text. Otherwise the callback gets the
                    // success text, or the server's message when the result is not successful.
                    if (throwable != null) {
                        callback.invoke("开锁失败");
                    } else {
                        String msg = resultDTO.isSuccessful() ? "开锁成功" : resultDTO.getMsg();
                        callback.invoke(msg);
                    }

                }));
        compositeDisposable.add(disposable);
    }

    /**
     * 接听电话
     */
    @UniJSMethod(uiThread = false)
    public void acceptTalk() {
        // The ringtone is stopped before accepting so that it does not keep playing over the call.
        MediaPlayerUtils.stopCallInRing();
        Disposable disposable = RTCSdk.iotRTC().accept()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(((resultDTO, throwable) -> {
                    Log.i(TAG, "acceptTalk: result" + resultDTO);
                }));
        compositeDisposable.add(disposable);
    }

    /**
     * 挂断电话
     */
    @UniJSMethod(uiThread = false)
    public void onHangUp() {
        // Stops the ring, asks the SDK to hang up, then broadcasts ACTION_HANGUP so TRTCReceiver
        // destroys the session. The broadcast only has an effect while the receiver registered in
        // initSdk is still registered.
        MediaPlayerUtils.stopCallInRing();
        Log.i(TAG, "onHangUp:");
        // 挂断
        RTCSdk.iotRTC().hangup();
        // uni 同时发送广播
        sendCustomBroadcast();
    }

    /**
     * 发送挂断广播
     */
    public void sendCustomBroadcast() {
        // An implicit intent carrying only the action. It reaches context-registered receivers
        // whose filter matches ACTION_HANGUP.
        Intent broadcastIntent = new Intent(CloudSdk.ACTION_HANGUP);
        mUniSDKInstance.getContext().sendBroadcast(broadcastIntent);
        Log.i(TAG, "uni 广播发送挂断消息");
    }


    /**
     * 关闭免提
     */
    @UniJSMethod(uiThread = false)
    public void handFreeClose() {
        RTCSdk.iotRTC().setHandsFree(false);
    }

    /**
     * 开启免提
     */
    @UniJSMethod(uiThread = false)
    public void handFreeOpen() {
        RTCSdk.iotRTC().setHandsFree(true);
    }

    /**
     * 播放通话音效
     */
    @UniJSMethod(uiThread = false)
    public void playBackgroundSoundEffect() {
        MediaPlayerUtils.playCallInSound(mUniSDKInstance.getContext());
    }

    /**
     * 监视设备
     *
     * @param deviceInfoStr DeviceInfo
     * @param callback      回调
     */
    @UniJSMethod(uiThread = false)
    public void monitorDevice(String deviceInfoStr, UniJSCallback callback) {
        // Created before the SDK call and reused inside the callback as the failure payload.
        ResultDTO resultDTO = new ResultDTO();
        DeviceInfo deviceInfo = JSON.parseObject(deviceInfoStr, DeviceInfo.class);
        // When parsing yields null, the callback gets code 1 and a parse-failure message, and the
        // SDK is never contacted.
        if (deviceInfo == null) {
            if (callback != null) {
                resultDTO.setCode(1);
                resultDTO.setMsg("设备信息解析失败");
                callback.invoke(resultDTO);
            }

            return;
        }
        // 组装CallData
        CallMessage callMessage = new CallMessage();
        CallData callData = new CallData();
        callData.setCallTarget(deviceInfo.getSn());
        callData.setSourceDesc(deviceInfo.getUserName());
        // The project id gets an "S" prefix: projectId 12 becomes "S12".
        callData.setCallTargetProject("S" + deviceInfo.getProjectId());
        callMessage.setData(callData);
        callMessage.setDeviceAlias(deviceInfo.getDeviceName());
        Disposable disposable = RTCSdk.iotRTC().monitorDevice(callData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(((sdkResult, throwable) -> {
                    Log.i(TAG, "monitorDevice: result");
                    // 回调
                    if (callback == null) return;
                    // There are three outcomes. An error gives code 1 with the exception message
                    // or an unknown-error text. A successful SDK result is passed through as it
                    // is. An unsuccessful one has its code and message copied into resultDTO.
                    if (throwable != null) {
                        String errMsg = throwable.getMessage() != null ? throwable.getMessage() : "未知错误";
                        resultDTO.setCode(1);
                        resultDTO.setMsg("监视设备失败: " + errMsg);
                    }else {
                        if(sdkResult.isSuccessful()){
                            callback.invoke(sdkResult);
                            return;
                        }
                        resultDTO.setCode(sdkResult.getCode());
                        resultDTO.setMsg(sdkResult.getMsg());
                    }
                    callback.invoke(resultDTO);

                }));
        compositeDisposable.add(disposable);
    }

    /**
     * 监视设备转对讲
     *
     * @param sn       String
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void monitorToTalk(String sn, UniJSCallback callback) {
        Disposable disposable = RTCSdk.iotRTC().monitorToTalk(sn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(((resultDTO, throwable) -> {
                    Log.i(TAG, "monitorToTalk: result");
                    // Built on every callback, but it only replaces the SDK result when the call
                    // failed. On success the SDK's ResultDTO reaches JS unchanged.
                    ResultDTO errorResult = new ResultDTO();
                    // 回调
                    if (callback == null) return;
                    if (throwable != null) {
                        String errMsg = throwable.getMessage() != null ? throwable.getMessage() : "未知错误";
                        errorResult.setCode(1);
                        errorResult.setMsg("转通话失败: " + errMsg);
                        resultDTO = errorResult;
                    }
                    callback.invoke(resultDTO);


                }));
        compositeDisposable.add(disposable);
    }

    /**
     * 页面销毁时释放资源
     */
    @Override
    public void onActivityDestroy() {
        // Teardown runs in this order: unregister the hang-up receiver, dispose all pending Rx
        // subscriptions so no callback fires after the page is gone, then stop the ring.
        super.onActivityDestroy();
        Log.i(TAG, "onActivityDestroy");
        // 销毁广播接收器
        CloudSdk.unregisterReceiver(mUniSDKInstance.getContext());
        compositeDisposable.dispose();
        MediaPlayerUtils.stopCallInRing();
    }
}
