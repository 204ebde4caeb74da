/*
 * Retrofit declaration of account endpoints: tokens by SMS code, password or social code, token
 * refresh, profile fetch, SMS code request and check, registration, password set and reset, push
 * registration and third-party binding. Every call suspends and returns an RO wrapper decoded by
 * Gson.
 */
package com.elmevik.iot.api

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.PasswordLoginAO
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.entity.ao.PhoneLoginAO
import com.elmevik.entity.ao.PushAO
import com.elmevik.entity.ao.UserRegisterAO
import com.elmevik.entity.vo.AppUserInfo
import com.elmevik.entity.vo.TokenVO
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * refreshToken supplies its scope, grant type and both headers as parameter defaults, so callers
 * normally pass only the refresh token. A null type argument to getSmsCode is left out of the
 * query by Retrofit. setPassword and forgetPassword share PasswordSetAO but post to different
 * paths. Kotlin names differ from wire names in places: appId is sent as appidCode, and phone as
 * mobile.
 */
interface UserApi {

    /**
     * 根据手机号和验证码获取token
     */
    @POST("auth/token/phone/sms-code")
    suspend fun getTokenBySmsCode(@Body body: PhoneLoginAO): RO<TokenVO>

    /**
     * 根据appidCode获取token
     */
    @POST("auth/token/generate/app-social-token")
    suspend fun getTokenByAuth(@Query("appidCode") appId: String): RO<TokenVO>

    /**
     * 根据手机号和密码获取token
     */
    @POST("auth/token/phone/password")
    suspend fun getTokenByPassword(@Body body: PasswordLoginAO): RO<TokenVO>

    /**
     * 获取用户信息
     */
    @GET("app/appuser/info")
    suspend fun getUserInfo(): RO<AppUserInfo>

    /**
     * 刷新token
     */
    @POST("auth/oauth2/token")
    suspend fun refreshToken(
        @Query("refresh_token") refreshToken: String,
        @Query("scope") scope: String = "server",
        @Query("grant_type") grantType: String = "refresh_token",
        @Header("Authorization") authorization: String = "Basic c29jaWFsOnNvY2lhbA==",
        @Header("CLIENT-TOC") client: String = "Y"
    ): RO<TokenVO>

    /**
     * 获取验证码
     */
    @GET("app/mobile/{mobile}")
    suspend fun getSmsCode(
        @Path("mobile") phone: String,
        @Query("type") type: String? = null
    ): RO<Boolean>

    /**
     * 验证手机号与短信验证码
     */
    @GET("app/mobile/check/mobile/and/code")
    suspend fun checkSmsCode(@Query("mobile") phone: String, @Query("code") code: String): RO<String>

    /**
     * 注册用户
     */
    @POST("app/appuser/register/by/password")
    suspend fun registerUser(@Body body: UserRegisterAO): RO<Any>

    /**
     * 设置密码
     */
    @POST("app/appuser/register/by/password/set/password")
    suspend fun setPassword(@Body body: PasswordSetAO): RO<Any>

    /**
     * 重置密码
     */
    @POST("app/appuser/new/forget/password")
    suspend fun forgetPassword(@Body body: PasswordSetAO): RO<Any>

    /**
     * 注册推送参数
     */
    @POST("app/app/user/push/saveOrUpdate")
    suspend fun registerPush(@Body body: PushAO): RO<Any>

    /**
     * 第三方登录绑定
     */
    @POST("app/social/bind")
    suspend fun bindThirdparty(@Query("loginType") type: String, @Query("code") code: String): RO<Any>
}
