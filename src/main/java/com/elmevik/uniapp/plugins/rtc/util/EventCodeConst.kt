/*
 * Integer codes for room and remote-user events, running from 1 to 8 in opposite pairs.
 */
package com.elmevik.uniapp.plugins.rtc.util

object EventCodeConst {
    const val ENTER_ROOM = 1
    const val EXIT_ROOM = 2
    const val REMOTE_ENTER_ROOM = 3
    const val REMOTE_EXIT_ROOM = 4
    const val REMOTE_OPEN_VIDEO = 5
    const val REMOTE_CLOSE_VIDEO = 6
    const val REMOTE_OPEN_AUDIO = 7
    const val REMOTE_CLOSE_AUDIO = 8
}
