package com.elmevik.uniapp.bridge

/**
 * Event-name constants, each prefixed event_uni_, whose exact string values are what callers
 * compare against or send.
 */
object UniEvent {
    const val SCAN = "event_uni_scan"
    const val DEVICE_LIST = "event_uni_device_list"
    const val PUSH = "event_uni_push"
    const val TRTC_CALL_IN = "event_uni_device_call"
    const val TRTC_CALL_STATE = "event_uni_call_state"
    const val TRTC_SNAPSHOT = "event_uni_device_photo"
    const val SWITCH_TAB = "event_uni_switchtab"
}
