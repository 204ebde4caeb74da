/*
 * Event name strings for the app side of the bridge: token retrieval, third-party SDK init, and
 * opening or closing mini programs.
 */
package com.elmevik.uniapp.bridge

object AppEvent {

    const val TOKEN_GET = "event_app_token_get"
    /**
     * 初始化第三方sdk
     */
    const val THIRDSDK_INIT = "event_app_thirdsdk_init"
    /**
     * 打开其他unimp
     */
    const val OPEN_UNIMP = "event_app_openuniapp"

    /**
     * 关闭unimp
     */
    const val CLOSE_UNIMP = "event_app_common_close"



}
