/*
 * Lists the string names that incoming plugin calls are matched against, one constant per action
 * on the player, recording, storage or device; all values are lowercase and no two are equal.
 */
package com.elmevik.uniapp.plugins.ezviz

/**
 * Compare by exact equality only: "scard" is a prefix of "scardstate" and "scardlist", and
 * "playback" ends "seekplayback", so a prefix or contains test would pick the wrong action.
 */
object EZMethodConst {

  /**
   * 萤石相关回调处理
   */
  // 初始化
  const val METHOD_INIT = "init"

  // 预览
  const val METHOD_PLAY = "play"

  // 本地回放
  const val METHOD_PLAY_BACK = "playback"

  // 远程回放
  const val METHOD_PLZ = "plz"

  // 远程回放播放事件： 暂停、开始、继续、停止播放
  const val METHOD_SEEK_PLAY_BACK = "seekplayback"

  const val METHOD_DESTROY = "destroy"

  // 设置清晰度
  const val METHOD_SET_VIDEO_LEVEL = "videolevel"

  // 获取当前清晰度
  const val METHOD_GET_VIDEO_LEVEL = "getvideolevel"

  // 获取当前录像存储时间
  const val METHOD_RECORD_DAY = "getrecordday"

  // 获取当前相册存储时间
  const val METHOD_CAPTURE_DAY = "getcaptureday"

  // 撤防
  const val METHOD_DEFEND = "defend"

  // 本地录像
  const val METHOD_RECORD = "record"

  // 本地抓拍
  const val METHOD_CAPTURE = "capture"

  // 获取当前帧
  const val METHOD_CURRENT_FRAME = "currentframe"

  // 对讲
  const val METHOD_TALK = "talk"

  // 静音
  const val METHOD_SOUND = "sound"

  // 流量统计
  const val METHOD_STREAM_FLOW = "streamflow"

  // 获取SDCard状态
  const val METHOD_SDCARD_STATE = "scardstate"

  // 获取SDCard列表
  const val METHOD_SDCARD_LIST = "scardlist"

  // 卡格式化
  const val METHOD_FORMAT_SDCARD = "scard"

  // 获取本地录像资源
  const val METHOD_LOCAL_RECORD = "getlocalrecord"

  // 获取本地抓拍资源
  const val METHOD_LOCAL_CAPTURE = "getlocalcapture"

}
