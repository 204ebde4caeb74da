package com.elmevik.entity.event

/**
 * 权限申请结果事件
 */
data class PermissionResultEvent(val spendTime: Long)
