/*
 * Static entry point of the SDK. init must run first, because it configures the SdkClient
 * singleton whose context and credentials every accessor reads. iotAuth and iotRTC each create one
 * instance lazily and then keep returning it. iotDevice, trtcCalling and trtcOption build a new
 * object on every call. setAuToken passes an externally obtained au token straight to SdkClient.
 */
package com.smart.sdk.rtc;

import android.content.Context;

import com.smart.sdk.rtc.icloud.IoTAuth;
import com.smart.sdk.rtc.icloud.IoTDevice;
import com.smart.sdk.rtc.icloud.api.ExtraUserInfo;
import com.smart.sdk.rtc.icloud.api.IoTAuthImpl;
import com.smart.sdk.rtc.icloud.api.IoTDeviceImpl;
import com.smart.sdk.rtc.icloud.client.SdkClient;
import com.smart.sdk.rtc.iotrtc.IoTRTC;
import com.smart.sdk.rtc.iotrtc.impl.IoTRTCImpl;
import com.smart.sdk.rtc.trtc.TRTCCalling;
import com.smart.sdk.rtc.trtc.TRTCOption;
import com.smart.sdk.rtc.trtc.impl.TrtcCallingFactory;
import com.smart.sdk.rtc.trtc.impl.TrtcOptionImpl;

import org.slf4j.LoggerFactory;

public class RTCSdk {
    private static IoTAuth authInstance;
    private static IoTRTC rtcInstance;

    public static void init(Context context) {
        // Uses only the key and secret found in the manifest meta-data.
        init(new Config.Builder(context).build());
    }

    public static void init(Context context, String appKey, String appSecret) {
        // The explicit key and secret replace any values read from the manifest before the Config
        // is built.
        init(new Config.Builder(context).appKey(appKey).appSecret(appSecret).build());
    }

    public static void init(Config config) {
        SdkClient.getInstance().configure(config);
    }

    /**
     * 获取认证模块的实例
     *
     * @return {@link IoTAuth}
     */
    public static IoTAuth iotAuth() {
        if (authInstance == null) { // 双重检查锁定，减少不必要的同步
            synchronized (IoTAuth.class) {
                if (authInstance == null) { // 在同步块内部再次检查
                    Context context = SdkClient.getInstance().getContext();
                    ExtraUserInfo userInfo = SdkClient.getInstance().getCredentials();
                    // The instance captures SdkClient's context and credentials at first use, so a
                    // later init does not replace an existing auth instance.
                    authInstance = new IoTAuthImpl(context, userInfo);
                }
            }
        }
        return authInstance;
    }

    public static IoTDevice iotDevice() {
        ExtraUserInfo userInfo = SdkClient.getInstance().getCredentials();
        // An expired token only logs a warning; the device object is still built with it.
        if (userInfo.isExpired()) {
            LoggerFactory.getLogger("RTCSdk").warn("token 已过期！");
        }
        return new IoTDeviceImpl(userInfo);
    }

    /**
     * 获取 IotRTC 实例
     *
     * @return iotRTC {@link IoTRTC}
     */
    public static IoTRTC iotRTC() {
        if (rtcInstance == null) { // 双重检查锁定，减少不必要的同步
            synchronized (IoTRTC.class) { // 锁定类对象以确保线程安全
                if (rtcInstance == null) { // 在同步块内部再次检查
                    Context context = SdkClient.getInstance().getContext();
                    ExtraUserInfo userInfo = SdkClient.getInstance().getCredentials();
                    // Like iotAuth, this is created once from whatever SdkClient holds at the
                    // first call.
                    rtcInstance = new IoTRTCImpl(context, userInfo);
                }
            }
        }
        return rtcInstance;
    }

    /**
     * 由外部注入iot系统的au-token
     *
     * @param auToken  au-token
     * @param expireAt au过期时间
     */
    public static void setAuToken(String auToken, int expireAt) {
        // expireAt is forwarded unchanged to SdkClient along with the token.
        SdkClient.getInstance().saveAccessToken(auToken, expireAt);
    }

    @Deprecated
    public static TRTCCalling trtcCalling() {
        return TrtcCallingFactory.create(SdkClient.getInstance().getContext());
    }

    /**
     * @return 获取 TRTCOption 实例
     * @deprecated
     */
    @Deprecated
    public static TRTCOption trtcOption() {
        Context context = SdkClient.getInstance().getContext();
        return new TrtcOptionImpl(context);
    }
}
