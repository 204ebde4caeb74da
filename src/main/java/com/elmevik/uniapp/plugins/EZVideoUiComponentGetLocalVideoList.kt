/*
 * Lists one day's recorded videos for the component's device and returns them through jsCallback
 * as an RO success result. It scans folder M plus yyyyMMdd under Movies/MILI_VYS/<upper-cased
 * deviceSerial> in external storage. Each regular file is passed to MediaStoreUtil with a
 * LocalVideoCoverFunction that fills in a duration and a cached cover image, and then becomes a
 * FileInfoDTO.
 */
package com.elmevik.uniapp.plugins

import android.os.Environment
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.ezviz.MediaStoreUtil
import com.elmevik.uniapp.plugins.ezviz.dto.FileInfoDTO
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * 获取本地视频列表
 */
fun EZVideoUiComponent.getLocalVideoList(json: JSONObject, jsCallback: UniJSCallback?) {
    // With no param the folder is today's: "M" plus yyyyMMdd.
    val defDateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

    //选择的日期
    val date = json.getString("param")?.replace("-", "") ?: defDateFormat.format(Date())

    // The serial is upper-cased, so serial ab12 gives Movies/MILI_VYS/AB12.
    val folderName = Environment.DIRECTORY_MOVIES + "/MILI_VYS/${deviceSerial.uppercase()}"
    val dateFolderName = "M${date}"

    // 获取虚拟路径
    val folderPath = "$folderName/$dateFolderName"

    // 缩略图缓存目录
    val cacheDirPath = context.cacheDir.absolutePath + "/mili_temp"

    // 获取虚拟路径在真实手机所处的路径的文件夹对象
    val realPathFile = File("${Environment.getExternalStorageDirectory().path}/$folderPath")
    // A missing folder, like an empty one, answers with an empty list rather than an error.
    if (!realPathFile.exists()) {
        jsCallback?.invoke(RO.success(emptyList<FileInfoDTO>()))
        return
    }

    val mutableList = mutableListOf<FileInfoDTO>()

    // 目录下所有内容
    val files = realPathFile.listFiles() ?: emptyArray()
    if (files.isEmpty()) {
        jsCallback?.invoke(RO.success(emptyList<FileInfoDTO>()))
    } else {
        files.forEach {
            if (it.isFile) {
                // Drops the last four characters, so clip.mp4 becomes clip and its cover is
                // mili_temp/clip.jpg.
                val fileName = it.name.let { name -> name.substring(0, name.length - 4) }
                val realPath = it.absolutePath
                val dateInMilliSeconds = it.lastModified()
                // 由回调写入视频时长
                val duration = Ref.LongRef()

                // 视频封面缩略图
                val coverFile = File("$cacheDirPath/$fileName.jpg")
                MediaStoreUtil.getMediaMetadataRetriever(realPath, LocalVideoCoverFunction(duration, coverFile, cacheDirPath, fileName))

                // duration.element is read as soon as the call returns, so it holds whatever the
                // callback has written by then.
                mutableList.add(FileInfoDTO("file://$realPath", dateInMilliSeconds, "file://$coverFile", duration.element))
            }
        }
        jsCallback?.invoke(RO.success(mutableList))
    }
}
