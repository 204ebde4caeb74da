package com.elmevik.uniapp.plugins.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Instances come only from the companion factories, so success is always set explicitly.
 */
class RO<out T> private constructor() {

  /**
   * 是否执行成功
   */
  @JSONField(name = "isSuccess")
  var success: Boolean = true
  var code: Int? = null
  var msg: String? = null
  var data: @UnsafeVariance T? = null

  companion object {
    /**
     * The untyped success, for replies without data.
     */
    fun success(): RO<Nothing> = success(null)

    fun <T> success(data: T? = null): RO<T> {
      return RO<T>().apply {
        success = true
        this.data = data
      }
    }

    /**
     * The untyped failure returns RO<Nothing>, so it stands for any RO<T>; its data always stays
     * null.
     */
    fun failure(code: Int? = null, msg: String? = null): RO<Nothing> {
      return RO<Nothing>().apply {
        success = false
        this.code = code
        this.msg = msg
      }
    }

    fun <T>failure(code: Int? = null, msg: String? = null, data: T? = null): RO<T> {
      return RO<T>().apply {
        success = false
        this.code = code
        this.msg = msg
        this.data = data
      }
    }

  }
}
