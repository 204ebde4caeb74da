package com.smart.sdk.rtc.icloud.api;

import com.smart.sdk.rtc.icloud.model.Token;
import com.smart.sdk.rtc.icloud.model.UserToken;
import com.smart.sdk.rtc.icloud.entity.ResponseDTO;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserApi {
    /**
     * 用户认证
     *
     * @param registerId 用户id
     * @param rtcType    RTC 类型
     * @return 用户信息
     */
    @GET("v1/api/user")
    Single<ResponseDTO<UserToken>> fetchUser(@Query("registerId") String registerId, @Query("rtcType") String rtcType);

    /**
     * 获取用户token
     *
     * @param registerId 用户id
     * @param rtcType    RTC 类型
     * @return token 信息
     */
    @GET("v1/api/user/token")
    Single<ResponseDTO<Token>> fetchUserToken(@Query("registerId") String registerId, @Query("rtcType") String rtcType);

}
