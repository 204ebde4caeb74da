package com.elmevik.uniapp.plugins.entity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Instances come only from the companion factories, so success is always set explicitly.
 */
class RO<T> private constructor() {

  /**
   * 是否执行成功
   */
  @JSONField(name = "isSuccess")
  var success: Boolean = true
  var code: Int? = null
  var msg: String? = null
  var data: T? = null

  companion object {
    fun <T> success(data: T? = null): RO<T> {
      return RO<T>().apply {
        success = true
        this.data = data
      }
    }

    /**
     * The untyped failure returns RO<Unit>, and its data always stays null.
     */
    fun failure(code: Int? = null, msg: String? = null): RO<Unit> {
      return RO<Unit>().apply {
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
