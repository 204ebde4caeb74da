/*
 * Lists the photo files saved for one device and one day under the external Pictures directory. It
 * returns them to the JS callback as file URIs with their modification times, and a missing or
 * empty directory yields an empty list.
 */
package com.elmevik.uniapp.plugins

import android.os.Environment
import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.ezviz.dto.FileInfoDTO
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * 已下载的图片列表
 */
class LocalPhotoListBlock constructor(
    private val json: JSONObject,
    private val component: EZVideoUiComponent,
    private val jsCallback: UniJSCallback?
) {
    fun execute() {
        val fmt = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // Dashes are stripped from "param". Without it, today (yyyyMMdd) is used as the directory
        // name.
        val date = json.getString("param")?.replace("-", "") ?: fmt.format(Date())
        val dirType = Environment.DIRECTORY_PICTURES + "/MILI_PYS/"
        // For serial ab12 this gives Pictures/MILI_PYS/AB12/<yyyyMMdd>, with the serial
        // upper-cased in the root locale.
        val filePath = dirType + component.deviceSerial.uppercase(Locale.ROOT) + "/" + date
        val dir = File(Environment.getExternalStorageDirectory().path + "/" + filePath)
        // 指定的文件目录不存在，直接回调空
        if (!dir.exists()) {
            jsCallback?.invoke(RO.success(emptyList<FileInfoDTO>()))
            return
        }
        val res = ArrayList<FileInfoDTO>()
        // A null listing, such as from an unreadable directory, is treated as empty.
        val list = dir.listFiles() ?: emptyArray()
        // 指定的文件目录有文件
        if (list.isNotEmpty()) {
            for (photo in list) {
                // Subdirectories are skipped, so a folder holding only directories still ends with
                // an empty list.
                if (photo.isFile) {
                    res.add(FileInfoDTO("file://" + photo.absolutePath, photo.lastModified()))
                }
            }
        } else {
            // 指定的文件目录没有文件
            jsCallback?.invoke(RO.success(emptyList<FileInfoDTO>()))
            return
        }
        jsCallback?.invoke(RO.success(res))
    }
}
