package com.elmevik.uniapp.plugins.ezviz

import com.alibaba.fastjson.annotation.JSONField

/**
 * The EZ video view's reply to JS, written like [com.elmevik.uniapp.plugins.entity.RO]:
 * {"isSuccess", "code", "msg", "data"}.
 */
class EZRO private constructor(
    @field:JSONField(name = "isSuccess") val success: Boolean,
    val code: Int?,
    val msg: String?,
    val data: Any?
) {
    companion object {
        fun success(data: Any? = null) = EZRO(true, null, null, data)

        fun failure(errorCode: Int? = null, msg: String? = null) = EZRO(false, errorCode, msg, null)
    }
}
