/*
 * Finds which days of a month have saved photos or videos for the device and returns their day
 * suffixes to the JS callback. The month comes from "param" or the current date, and the device
 * folder is under Pictures/MILI_PYS or Movies/MILI_VYS. Only non-empty subfolders whose names
 * start with the month prefix are kept.
 */
package com.elmevik.uniapp.plugins

import android.os.Environment
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 查询本地存在的图片或录像日
 */
class LocalPhotoOrVideoDayBlock
/**
 * @param isVideo true 录像 false 图片
 */
constructor(
    private val json: JSONObject,
    private val isVideo: Boolean,
    private val component: EZVideoUiComponent,
    private val jsCallback: UniJSCallback?
) {

    fun execute() {
        val fmt = SimpleDateFormat("yyyyMM", Locale.getDefault())

        // Dashes are stripped and the value is cut to six characters, so yyyy-MM-dd becomes
        // yyyyMM; for video an "M" is then prefixed.
        val date = (json.getString("param")?.replace("-", "") ?: fmt.format(Date())).run {
            if (length > 6) substring(0, 6) else this
        }.run {
            if (isVideo) "M$this" else this
        }
        val dir = if (isVideo) {
            File(Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_MOVIES + "/MILI_VYS/" + component.deviceSerial.uppercase(Locale.ROOT))
        } else {
            File(Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_PICTURES + "/MILI_PYS/" + component.deviceSerial.uppercase(Locale.ROOT))
        }
        // 指定的文件目录不存在，直接回调空
        if (!dir.exists()) {
            // A missing directory returns an empty string rather than the empty array that the
            // scan path would give.
            jsCallback?.invoke(RO.success(""))
            return
        }
        val list = dir.listFiles() ?: emptyArray()

        val res = ArrayList<String>()
        for (file in list) {
            if (file.isDirectory) {
                val videoOrImages = file.listFiles()
                // 只保留该月份中存在视频或图片的日期
                if (videoOrImages?.isNotEmpty() != true || file.name.startsWith(date).not()) continue
                // The day is the last two characters of the folder name.
                res.add(file.name.substring(file.name.length - 2))
            }
        }
        jsCallback?.invoke(RO.success(res.toTypedArray()))
    }
}
