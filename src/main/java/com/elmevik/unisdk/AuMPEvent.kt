package com.elmevik.unisdk

/**
 * 消息数据封装
 */
data class AuMPEvent(
    val appId:   String,
    val name:    String,
    val data:    String? = null,
    val callback: ((data: Any) -> Unit)? = null
)
