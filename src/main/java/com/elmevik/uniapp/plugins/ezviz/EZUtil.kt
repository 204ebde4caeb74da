/*
 * Gathers standalone file helpers for the EZ plugin: PNG data URIs, snapshots saved to the
 * pictures store or to a file, timestamped temp video paths, content URI resolution, and a private
 * token file that saveEZToken and getEZToken share on disk at filesDir/ez/ez_token.txt.
 */
package com.elmevik.uniapp.plugins.ezviz

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object EZUtil {

  private const val EZ_DIR = "ez"
  private const val EZ_TOKEN = "ez_token.txt"

  /**
   * Gives "" for a null bitmap or a failed compress; PNG is lossless, so the quality of 100 has no
   * effect.
   */
  fun getImageBase64(bitmap: Bitmap?): String {
    return bitmap?.let {
      try {
        val baos = ByteArrayOutputStream()
        it.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        "data:image/png;base64,"+Base64.encodeToString(bytes, Base64.DEFAULT)
      } catch (e: Exception) {
        ""
      }
    } ?: ""
  }

  fun saveBitmapToAlbum(context: Context, bitmap: Bitmap?, deviceSerial: String): String {
    return bitmap?.let {
      // 生成时间戳
      val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
      // One stamp feeds both the file name and the folder, so they always agree on the day; the
      // result is whatever saveImageToPictures returns.
      val date = simpleDateFormat.format(Date())
      val fileName = "${date}_${deviceSerial}.jpg"
      // The folder is MILI_PYS/ plus the serial in upper case and the day (yyyyMMdd), where the
      // local photo list reads it. A null bitmap returns "".
      val fileDir = "${EZConst.PHOTO_PATH}/${deviceSerial.uppercase(Locale.ROOT)}/${date.take(8)}"
      MediaStoreUtil.saveImageToPictures(context, it, fileName, fileDir)
    } ?: ""
  }

  /***
   * 根据图片路径和图片原始数据生成图片文件
   * @param bitmap 图片原始数据
   * @param filePath 图片存储路径
   * @param fileName 图片名称（包含已有后缀的名称）
   * @return 图片生成是否成功
   */
  fun saveBitmapToFile(bitmap: Bitmap?, filePath: String, fileName: String): Boolean {
    // Only a null bitmap or a blank path gives false; errors opening or writing the file are
    // thrown to the caller, and the bytes are PNG whatever fileName's extension is.
    bitmap?.let {
      if(filePath.isBlank()) return false
      val file = File(filePath)
      if(!file.exists()) {
        file.mkdirs()
      }
      val fileOutputStream = FileOutputStream(File(filePath, fileName))
      it.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
      fileOutputStream.flush()
      fileOutputStream.close()
      return true
    }
    return false
  }

  /***
   * 根据设备序列号获取视频录像的临时存储位置
   * @param deviceSerial 当前操作的设备序列号
   * @return 视频生成的临时路径
   */
  fun getVideoSaveTempPath(context: Context, deviceSerial: String): String {
    val path = context.cacheDir.path + "/${EZConst.CACHE_TEMP}/"
    val file = File(path)
    if(!file.exists()) {
      file.mkdirs()
    }
    val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
    val date = simpleDateFormat.format(Date())
    // File drops the trailing slash, so "/" is added back; two calls for one serial within the
    // same second get the same path.
    return file.path + "/${date}_${deviceSerial}.mp4"
  }

  /***
   * 删除指定文件
   * @param filePath 指定文件完整路径
   */
  fun deleteFile(filePath: String) {
    val file = File(filePath)
    // A missing file is a no-op; the delete result is dropped.
    file.takeIf { it.exists() }?.run {
      delete()
    }
  }

  /***
   * uri转换为绝对路径
   * @param uriStr uri路径
   * @return uri的绝对路径，若已是绝对路径返回源路径字符串.如查询不到则返回空字符串
   */
  fun uriConvertPath(context: Context, uriStr: String): String {
    // Plain paths, even empty ones, return unchanged; a content URI gives "" if the query yields
    // no cursor, no row, no data column or a null value.
    if(!uriStr.startsWith("content://")) return uriStr
    val uri = Uri.parse(uriStr)
    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
    val cursor = context.contentResolver.query(uri, filePathColumn, null, null, null)
    cursor?.apply {
      val hasRow = moveToFirst()
      val columnIndex = getColumnIndex(filePathColumn[0])
      val path = if (hasRow && columnIndex >= 0) getString(columnIndex) else null
      close()
      path?.run {
        return path
      }
    }
    return ""
  }

  /**
   * mkdir creates only the last level, which is enough because filesDir already exists; writeText
   * replaces any earlier token.
   */
  fun saveEZToken(context: Context, token: String) {
    val tokenDir = File(context.filesDir, EZ_DIR)
    if(!tokenDir.exists() || !tokenDir.isDirectory) {
      tokenDir.mkdir()
    }
    val tokenFile = File(tokenDir, EZ_TOKEN)
    if(!tokenFile.exists() || !tokenFile.isFile) {
      tokenFile.createNewFile()
    }
    tokenFile.writeText(token)
  }

  fun getEZToken(context: Context): String {
    // Returns "" until saveEZToken has written the file at this same path.
    val token = File(File(context.filesDir, EZ_DIR), EZ_TOKEN)
    if(!token.exists() || !token.isFile) {
      return ""
    }
    return token.readText()
  }
}
