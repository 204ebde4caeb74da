/*
 * Names the four remote-playback events as the strings "0" to "3", which are compared as text.
 */
package com.elmevik.uniapp.plugins.ezviz

object EZPlayBackEvent {
  // 暂停播放 "0"
  const val EVENT_PLAY_BACK_PAUSE = "0"

  // 开始播放 "1"
  const val EVENT_PLAY_BACK_START = "1"

  // 继续播放 "2"
  const val EVENT_PLAY_BACK_RESUME = "2"

  // 停止播放 "3"
  const val EVENT_PLAY_BACK_STOP = "3"
}
