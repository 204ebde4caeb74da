/*
 * Reports which days of a month have saved snapshots or videos for the module's device. The month
 * is param with its dashes removed, or the current yyyyMM, cut to six characters. Day folders
 * under MILI_PYS (photos) or MILI_VYS (videos, whose names carry an M prefix) that start with this
 * month and are not empty each contribute their last two characters.
 */
package com.elmevik.uniapp.plugins

import android.os.Environment

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.ezviz.EZRO

import io.dcloud.feature.uniapp.bridge.UniJSCallback

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 按月获取设备本地截图列表 或 按月获取设备本地视频列表
 */
internal class LocalPhotoOrVideoDayCoroutine(
    private val json: JSONObject,
    private val isVideo: Boolean,
    private val module: EZVideoModule,
    private val jsCallback: UniJSCallback?
) {
    @Suppress("NAME_SHADOWING")
    operator fun invoke() {
        val simple = SimpleDateFormat("yyyyMM", Locale.getDefault())
        var param = json.getString("param")?.replace("-", "") ?: simple.format(Date())
        if (param.length > 6)
            // An eight-character yyyyMMdd value keeps only its yyyyMM part, so a full day still
            // selects its whole month.
            param = param.substring(0, 6)
        if (isVideo) //视频文件夹名前缀以M开头
            param = "M$param"

        val dirFile = if (isVideo) {
            File("${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_MOVIES}/MILI_VYS/${module.deviceSerial.uppercase(Locale.ROOT)}")
        } else {
            File("${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_PICTURES}/MILI_PYS/${module.deviceSerial.uppercase(Locale.ROOT)}")
        }

        // 判断文件夹是否存在，不存在则视为没有照片
        if (!dirFile.exists()) {
            // A missing device folder answers with an empty string, while a folder with no
            // matching days answers with an empty array.
            jsCallback?.invoke(EZRO.success(data = ""))
            return
        }

        // 筛选出日期
        val files = dirFile.listFiles() ?: emptyArray()
        // 收集全部 非空日期文件夹名的末两位（日）
        val lstDay = mutableListOf<String>()
        for (file in files) {
            if (file.isDirectory && file.listFiles()?.isNotEmpty() == true && file.name.startsWith(param))
                lstDay.add(file.name.substring(file.name.length - 2))
        }
        jsCallback?.invoke(EZRO.success(data = lstDay.toTypedArray()))
    }
}
