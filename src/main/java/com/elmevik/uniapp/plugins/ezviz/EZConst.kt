/*
 * Holds the folder names for saved videos, photos and temporary files, and the key for the clarity
 * setting.
 */
package com.elmevik.uniapp.plugins.ezviz

object EZConst {
  /***
   * 视频截屏存储目录(外部可访问)
   */
  const val VIDEO_PATH = "MILI_VYS"

  /***
   * 抓拍图片存储目录(外部可访问)
   */
  const val PHOTO_PATH = "MILI_PYS"

  /***
   * 临时文件存储目录（外部不可访问）
   */
  const val CACHE_TEMP = "mili_temp"

  /***
   * 清晰度键（UniApp）
   */
  const val DEFINITION = "_definition"
}
