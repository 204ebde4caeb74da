/*
 * Fetches the latest update version when the view model is created and exposes Compose state that
 * drives an update-info dialog and a download-progress dialog. confirm() downloads the package
 * into an "ota" folder in external cache, then opens it with an install intent, or shows a toast
 * on failure. Both confirm() and cancel() first record the version through setIgnore(). confirm()
 * reads the stored version with !!, so it may only run after init has filled it.
 */
package com.elmevik.smarthome.page.ota

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmevik.app.core.app.appHolder
import com.elmevik.app.core.app.toastShow
import com.elmevik.app.core.retrofit.DownloadStatus
import com.elmevik.app.core.retrofit.OkDownload
import com.elmevik.entity.vo.OtaGetLatestVO
import com.elmevik.iot.repository.OtaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.onEach
import org.slf4j.Logger

/**
 * 版本更新 [ViewModel]
 */
@HiltViewModel
class OtaViewModel @Inject constructor(
    private val otaRepository: OtaRepository,
    private val logger: Logger
) : ViewModel() {

    /**
     * Set only by a successful fetch in init; while it is null, setIgnore() records nothing.
     */
    private var otaVersionVO: OtaGetLatestVO? = null

    // 显示版本更新信息弹窗
    val show: MutableState<Boolean> = mutableStateOf(false)

    // 显示版本更新进度弹窗
    val upgrade: MutableState<Boolean> = mutableStateOf(false)

    // 是否忽略信息
    val ignore: MutableState<Boolean> = mutableStateOf(false)

    // 显示更新信息
    val description: MutableState<String> = mutableStateOf("")

    init {
        viewModelScope.launch {
            // The info dialog opens only for a successful result with non-null data; otherwise
            // show stays false.
            otaRepository.getLatest().takeIf { it.isSuccess }?.data?.let {
                otaVersionVO = it
                description.value = it.description
                show.value = true
            }
        }
    }

    // 确认
    fun confirm() {
        viewModelScope.launch {
            upgrade.value = true
            // Recording runs before the download, so it happens even when the download later
            // fails.
            setIgnore()

            // 下载
            File(appHolder.externalCacheDir, "ota").apply {
                if (!exists() || !isDirectory) mkdirs() // 创建缓存文件夹
            }.also {
                val file = File(it, otaVersionVO!!.fileName)
                // The flow is collected to its final status; only OnSuccess starts installation,
                // and any other final status takes the failure branch.
                OkDownload.download(
                    otaVersionVO!!.url, file, logger,
                ).onEach {

                }.catch { }.last().also { status ->
                    if (status is DownloadStatus.OnSuccess) {
                        // 安装升级
                        appHolder.startActivity(Intent(Intent.ACTION_VIEW).apply {
                            // The authority is the package name plus ".fileprovider", so it must
                            // match the declared provider.
                            setDataAndType(FileProvider.getUriForFile(appHolder, "${appHolder.packageName}.fileprovider", status.file),
                                "application/vnd.android.package-archive")
                            // The read grant lets the installer open the content URI.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        })
                    } else {
                        // 下载失败提示
                        toastShow("下载失败")
                        // Only the progress dialog is hidden; show keeps its value.
                        upgrade.value = false
                    }
                }
            }
        }
    }

    // 取消
    fun cancel() {
        viewModelScope.launch {
            setIgnore()
            show.value = false
        }
    }

    private suspend fun setIgnore() {
        otaVersionVO?.let { vo ->
            if (ignore.value) {
                // A checked ignore box passes Long.MAX_VALUE; otherwise the repository's default
                // applies.
                otaRepository.setLastTime(vo.versionCode, vo.type, Long.MAX_VALUE)
            } else {
                otaRepository.setLastTime(vo.versionCode, vo.type)
            }
        }
    }
}
