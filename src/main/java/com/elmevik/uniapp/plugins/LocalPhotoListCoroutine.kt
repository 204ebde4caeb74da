package com.elmevik.uniapp.plugins

import android.os.Environment

import com.alibaba.fastjson.JSONObject
import com.elmevik.uniapp.plugins.ezviz.EZRO
import com.elmevik.uniapp.plugins.ezviz.dto.FileInfoDTO

import io.dcloud.feature.uniapp.bridge.UniJSCallback

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 根据日期获取设备本地截图列表
 */
internal class LocalPhotoListCoroutine(
    private val json: JSONObject,
    private val module: EZVideoModule,
    private val jsCallback: UniJSCallback?
) {
    @Suppress("NAME_SHADOWING")
    operator fun invoke() {
        val simple = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // Dashes are removed so a yyyy-MM-dd param matches the folder name; with no param, today
        // (yyyyMMdd) is used.
        val param = json.getString("param")?.replace("-", "") ?: simple.format(Date())
        val path = "${Environment.DIRECTORY_PICTURES}/MILI_PYS/${module.deviceSerial.uppercase(Locale.ROOT)}/$param"

        val dirFile = File("${Environment.getExternalStorageDirectory().path}/$path")
        // 判断文件夹是否存在，不存在则视为没有照片
        if (!dirFile.exists()) {
            jsCallback?.invoke(EZRO.success(data = emptyList<String>()))
            return
        }
        val lstPic = mutableListOf<FileInfoDTO>()
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated as an empty folder.
        val files = dirFile.listFiles() ?: emptyArray()

        // -- 文件夹为空 就返回空数组
        if (files.isEmpty()) {
            jsCallback?.invoke(EZRO.success(data = emptyList<String>()))
            return
        }

        // 收集全部 文件的路径及修改时间
        for (file in files) {
            // Subfolders are skipped, so a folder that holds only directories still returns an
            // empty list through the success path.
            if (file.isFile) {
                lstPic.add(FileInfoDTO("file://${file.absolutePath}", file.lastModified()))
            }
        }
        jsCallback?.invoke(EZRO.success(data = lstPic))
    }
}
