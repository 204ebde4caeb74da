package elmevik.uniplugin.trtc.impl;

import com.smart.sdk.rtc.icloud.auth.UserInfo;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;
import com.smart.sdk.rtc.icloud.entity.SdkInfoVO;
import com.smart.sdk.rtc.iotrtc.entity.CallMessage;

import elmevik.uniplugin.trtc.entity.LoginInfoDTO;

import io.reactivex.Single;

/**
 * IoT sign-in of the host app's user, for the plug-in.
 */
public interface CloudAuth {
    /**
     * 用 app 的 access token 登录 IoT 平台，并登录对讲
     */
    Single<LoginInfoDTO> login(String accessToken);

    void logout();

    SdkInfoVO getSdkInfo();

    /**
     * 用户中心信息（是否开通对讲 isTrtc）
     */
    Single<ResponseDTO<UserInfo>> requestUserCenterInfo(String userId);

    /**
     * 设备当前的呼叫
     */
    Single<ResponseDTO<CallMessage>> getDeviceData(String productId, String sn, String deviceName);
}
