/*
 * Lower-case method names for talk actions, from init and room entry through capture and exit.
 */
package com.elmevik.uniapp.plugins.rtc.util

object TalkMethod {
    const val METHOD_INIT = "init" // 初始化
    const val METHOD_ENTER_ROOM = "enterroom" // 进入房间
    const val METHOD_SOUND = "sound"
    const val METHOD_TALK = "talk"
    const val METHOD_EXIT_ROOM = "exitroom"
    const val METHOD_CAPTURE = "capture"
}
