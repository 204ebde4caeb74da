package com.elmevik.entity.event

/**
 * 导航选中项变更事件
 */
class NavIndexEvent
