/*
 * Keeps the signed-in user's session. After a successful login through UserApi, the returned token
 * is written into the shared IotContext (access token and user id, which getAccessToken and
 * getUserId read directly) and into the app DataStore as Gson JSON. getToken and getTokenFromLocal
 * read that JSON back and reload IotContext; getToken also trades the stored refresh token for a
 * new one. The user's phone is cached in the same store: phone and password logins write it, and
 * third-party login removes it. The remaining methods pass straight through to UserApi.
 */
package com.elmevik.iot.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.elmevik.app.core.entity.RO
import com.elmevik.app.core.preference.appDataStore
import com.elmevik.app.core.preference.getBoolean
import com.elmevik.app.core.preference.getString
import com.elmevik.app.core.preference.putBoolean
import com.elmevik.app.core.preference.putString
import com.elmevik.app.core.preference.removeString
import com.elmevik.entity.ao.PasswordLoginAO
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.entity.ao.PhoneLoginAO
import com.elmevik.entity.ao.PushAO
import com.elmevik.entity.ao.UserRegisterAO
import com.elmevik.entity.vo.TokenVO
import com.elmevik.entity.vo.getUserId
import com.elmevik.iot.IotContext
import com.elmevik.iot.api.UserApi
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class UserRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
    private val userApi: UserApi,
    private val iotContext: IotContext
) : UserRepository {
    /**
     * Lazy, so the DataStore is looked up on first use rather than at construction.
     */
    private val appDataStore: DataStore<Preferences> by lazy {
        context.appDataStore
    }

    /**
     * Reflects IotContext only after saveToken, getToken or getTokenFromLocal has set it in this
     * process.
     */
    override fun getUserId(): String = iotContext.userId

    override fun getAccessToken(): String = iotContext.accessToken

    /**
     * A missing key counts as not agreed, so a fresh install emits false.
     */
    override fun isAgreed(): Flow<Boolean> = appDataStore.getBoolean(KEY_AGREE).map {
        it ?: false
    }

    override suspend fun setAgree(agree: Boolean) {
        appDataStore.putBoolean(KEY_AGREE, agree)
    }

    /**
     * 返回登录的用户手机号
     */
    override suspend fun getPhone(): String {
        // firstOrNull reads the current stored value once instead of collecting the flow; a cached
        // phone skips the network.
        appDataStore.getString(KEY_PHONE).firstOrNull()?.let { return it }
        // On a cache miss the phone comes from the server and is stored for later calls; a failed
        // response or absent phone returns "" and caches nothing.
        val response = userApi.getUserInfo()
        if (response.isSuccess) {
            response.data?.appUser?.phone?.let {
                appDataStore.putString(KEY_PHONE, it)
                return it
            }
        }
        return ""
    }

    override suspend fun getToken(): RO<TokenVO> {
        // IotContext is loaded from the stored token before refreshing, so it keeps those values
        // even if the refresh fails. The refresh result is returned whether or not it succeeded;
        // the failure below is reached only when no token could be read.
        appDataStore.getString(KEY_TOKEN).firstOrNull()?.let { jsonString ->
            gson.fromJson<TokenVO>(jsonString, TokenVO::class.java)?.apply {
                // 将本地的token存到IOTContext中
                iotContext.accessToken = accessToken
                iotContext.userId = this.getUserId()
            }
        }?.let { token ->
            return refreshToken(token)
        }
        return RO.failure(msg = "Token不存在或者已失效！")
    }

    /**
     * Same loading as getToken but without contacting the server, so an expired token is still
     * returned as a success.
     */
    override suspend fun getTokenFromLocal(): RO<TokenVO> {
        appDataStore.getString(KEY_TOKEN).firstOrNull()?.let { jsonString ->
            gson.fromJson<TokenVO>(jsonString, TokenVO::class.java)?.also {
                iotContext.accessToken = it.accessToken
                iotContext.userId = it.getUserId()
                return RO.success(it)
            }
        }
        return RO.failure(msg = "Token不存在或者已失效！")
    }

    override suspend fun getSmsCode(phone: String, type: String?): RO<*> =
        userApi.getSmsCode(phone, type)

    override suspend fun loginBySmsCode(phone: String, code: String): RO<TokenVO> =
        PhoneLoginAO(phone, code).let {
            userApi.getTokenBySmsCode(it).run {
                if (this.isSuccess) {
                    // Auth login drops the stored phone, so getPhone then falls back to the
                    // server.
                    appDataStore.putString(KEY_PHONE, phone)
                    // data!! assumes every successful response carries a token; a success with
                    // null data throws here.
                    saveToken(this.data!!)
                }
                this
            }
        }

    override suspend fun loginByPassword(phone: String, password: String): RO<TokenVO> =
        PasswordLoginAO(phone, password).let {
            userApi.getTokenByPassword(it).run {
                if (this.isSuccess) {
                    appDataStore.putString(KEY_PHONE, phone)
                    saveToken(this.data!!)
                }
                this
            }
        }

    override suspend fun loginByAuth(type: String, appId: String, code: String): RO<TokenVO> =
        "$type@$code".let {
            userApi.getTokenByAuth(it).run {
                if (this.isSuccess) {
                    appDataStore.removeString(KEY_PHONE)
                    saveToken(this.data!!)
                }
                this
            }
        }

    /**
     * appId is not passed on here either.
     */
    override suspend fun bindWithAuth(type: String, appId: String, code: String): RO<Any> =
        userApi.bindThirdparty(type, code)

    override suspend fun clearTokenFromLocal() {
        // Only the stored JSON is removed; IotContext and the cached phone keep their values.
        appDataStore.removeString(KEY_TOKEN)
    }

    override suspend fun getSmsCodeForRegister(phone: String): RO<*> =
        userApi.getSmsCode(phone, "password")

    override suspend fun checkSmsCode(phone: String, code: String): RO<String> =
        userApi.checkSmsCode(phone, code)

    override suspend fun registerUser(phone: String, code: String): RO<Any> =
        userApi.registerUser(UserRegisterAO(phone, code))

    override suspend fun setPassword(ao: PasswordSetAO): RO<Any> =
        if (ao.code == null) {
            userApi.setPassword(ao)
        } else {
            userApi.forgetPassword(ao)
        }

    override suspend fun registerPush(pushAO: PushAO): RO<Any> =
        userApi.registerPush(pushAO)

    /**
     * On success the old token's userId, userName and userInfo overwrite those in the refreshed
     * token before it is saved. On failure nothing is stored, and the response is returned
     * unchanged.
     */
    private suspend fun refreshToken(token: TokenVO): RO<TokenVO> =
        userApi.refreshToken(token.refreshToken).run {
            takeIf { isSuccess }?.apply {
                data?.userId = token.userId
                data?.userName = token.userName
                data?.userInfo = token.userInfo
                data?.let { saveToken(it) }
            }
            this
        }

    private suspend fun saveToken(tokenVO: TokenVO) {
        // 将token存到IOTContext和Storage中
        iotContext.apply {
            accessToken = tokenVO.accessToken
            userId = tokenVO.getUserId()
        }
        // IotContext is updated before the write, so a failed write still leaves the new token in
        // memory.
        appDataStore.putString(KEY_TOKEN, gson.toJson(tokenVO))
    }

    companion object {
        private const val KEY_AGREE = "agree"
        private const val KEY_TOKEN = "token"
        private const val KEY_PHONE = "phone"
    }
}
