package com.elmevik.entity.event

/**
 * 权限申请事件
 */
data class PermissionRequestEvent(val permission: String)
