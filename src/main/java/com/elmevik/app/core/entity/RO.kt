/*
 * Wraps an operation result: a status code, message, payload and throwable. JSON may supply the
 * code under "code" or "errcode", and only code 0 counts as success.
 */
package com.elmevik.app.core.entity

import com.google.gson.annotations.SerializedName

data class RO<T>(
    @SerializedName(value = "code", alternate = ["errcode"])
    val code: Int,

    val msg: String? = null,

    val data: T? = null,

    val error: Throwable? = null
) {
    val isSuccess get() = code == CODE_SUCCESS
    val isFailure get() = code != CODE_SUCCESS
    /**
     * A result from failure() has no throwable, so isFailure is true while isError is false.
     */
    val isError get() = error != null
    fun message(): String = msg ?: "unknown: $code"

    companion object {
        fun <T> success(data: T? = null): RO<T> =
            RO(code = CODE_SUCCESS, msg = "SUCCESS", data = data)

        /**
         * code指明为错误代码
         */
        fun <T> failure(code: Int? = null, msg: String? = null): RO<T> =
            RO(code = code ?: CODE_FAILURE, msg = msg ?: "FAILURE")

        fun <T> error(e: Throwable): RO<T> =
            RO(code = CODE_FAILURE, msg = e.message, error = e)
    }
}
