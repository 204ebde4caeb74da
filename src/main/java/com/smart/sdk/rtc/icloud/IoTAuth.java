package com.smart.sdk.rtc.icloud;

import com.smart.sdk.rtc.icloud.entity.ReceiveMsg;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;
import com.smart.sdk.rtc.icloud.entity.ResultDTO;
import com.smart.sdk.rtc.icloud.entity.SdkInfoVO;
import com.smart.sdk.rtc.icloud.auth.LoginInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface IoTAuth {
    /**
     * 获取当前用户ID
     *
     * @return userId
     */
    String getLoginUser();

    /**
     * 通过 user token登录
     *
     * @param iotUserId 设备上iot系统的用户id
     * @return 登录结果
     */
    Single<ResultDTO> login(String iotUserId);

    /**
     * 通过用户名和密码登录
     *
     * @param iotUserName iot用户名
     * @param iotPassword iot密码
     * @return 登录结果
     */
    Single<ResultDTO> login(String iotUserName, String iotPassword);

    void logout();

    /**
     * 刷新访问令牌
     *
     * @return 刷新状态
     */
    Single<LoginInfo> refreshAuToken();

    /**
     * 注册 SdkInfo 信息
     *
     * @param sdkInfo SDK 信息
     */
    void setSdkInfo(SdkInfoVO sdkInfo);

    /**
     * 获取SDK登录结果信息
     */
    SdkInfoVO getSdkInfo();

    /**
     * 订阅远程调用信息，取消订阅请调用{@link #logout()}
     *
     * @return {@link io.reactivex.Observable<ReceiveMsg>}
     */
    Observable<ReceiveMsg> subscribe();

    /**
     * 设置用户认证
     *
     * @see #userAuth
     * @deprecated 请使用userAuth(boolean, String)
     */
    @Deprecated
    Single<ResponseDTO<Boolean>> userAuth(boolean authentication);

    /**
     * 设置用户认证
     *
     * @param authentication 是否认证
     * @param userId         认证后转换的userId
     * @return {@link Single < ResponseDTO >}
     * @see #userAuth
     */
    Single<ResponseDTO<Boolean>> userAuth(boolean authentication, String userId);
}
