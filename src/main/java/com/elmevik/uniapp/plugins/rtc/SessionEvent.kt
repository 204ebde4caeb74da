/*
 * Defines the closed set of events an intercom session can report: idle or busy state, room entry,
 * monitoring, talking, remote users joining or hanging up, remote media changes, alarms and
 * errors. Because the interface is sealed, a `when` over these events can cover every case without
 * an else branch. Events with no data are singletons, and events with data compare by value.
 */
package com.elmevik.uniapp.plugins.rtc

sealed interface SessionEvent {
    /**
     * 当前对讲空闲时的事件
     */
    object OnIdle : SessionEvent

    /**
     * 当前对讲繁忙时的事件
     */
    object OnBusy : SessionEvent

    /**
     * 进入房间成功
     */
    object OnEnterRoomSuccess : SessionEvent

    /**
     * 监视
     */
    object OnMonitor : SessionEvent

    /**
     * 对讲中
     */
    object OnTalk : SessionEvent

    /**
     * 进入房间
     */
    data class OnRemoteUserEnterRoom(val userId: String) :
        SessionEvent

    /**
     * 离开房间
     */
    data class OnExitRoom(val reason: Int) : SessionEvent

    /**
     * 远端用户挂断
     */
    data class OnHangup(val userId: String, val reason: Int) :
        SessionEvent

    /**
     * isOpen is true when the remote user's video is on and false when it is off.
     */
    data class OnRemoteVideoStatus(val userId: String, val isOpen: Boolean) : SessionEvent

    data class OnRemoteAudioStatus(val userId: String, val isOpen: Boolean) : SessionEvent

    data class OnAlarm(val alarmDeviceId: String, val status: Boolean) : SessionEvent

    /**
     * The code here is a String, while OnExitRoom and OnHangup give an Int reason.
     */
    data class OnError(val code: String, val msg: String) : SessionEvent
}
