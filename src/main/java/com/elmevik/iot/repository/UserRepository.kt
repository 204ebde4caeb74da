/*
 * Declares the account and session operations the app calls: fetching and clearing tokens,
 * SMS-code, password and third-party auth login, auth binding, registration, password setup,
 * agreement consent and push registration. Remote-style calls are suspend functions returning RO
 * values. The access token and user id are read synchronously, and consent is observed as a Flow.
 */
package com.elmevik.iot.repository

import com.elmevik.app.core.entity.RO
import com.elmevik.entity.ao.PasswordSetAO
import com.elmevik.entity.ao.PushAO
import com.elmevik.entity.vo.TokenVO
import kotlinx.coroutines.flow.Flow

interface UserRepository {

    suspend fun getToken(): RO<TokenVO>

    fun getAccessToken(): String?

    fun getUserId(): String?

    suspend fun getPhone(): String?

    suspend fun getSmsCode(phone: String, type: String? = null): RO<*>

    suspend fun getSmsCodeForRegister(phone: String): RO<*>

    suspend fun registerUser(phone: String, code: String): RO<Any>

    suspend fun loginByAuth(type: String, appId: String, code: String): RO<TokenVO>

    suspend fun bindWithAuth(type: String, appId: String, code: String): RO<Any>

    suspend fun checkSmsCode(phone: String, code: String): RO<String>

    suspend fun loginBySmsCode(phone: String, code: String): RO<TokenVO>

    suspend fun loginByPassword(phone: String, password: String): RO<TokenVO>

    suspend fun setPassword(ao: PasswordSetAO): RO<Any>

    suspend fun getTokenFromLocal(): RO<TokenVO>

    suspend fun clearTokenFromLocal()

    fun isAgreed(): Flow<Boolean>

    suspend fun setAgree(agree: Boolean)

    suspend fun registerPush(pushAO: PushAO): RO<Any>
}
