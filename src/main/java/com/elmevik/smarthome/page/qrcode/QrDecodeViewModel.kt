/*
 * Decodes QR codes from camera frames or a picked image. On the first result whose text has at
 * least four non-empty lines, it builds a device QR record, gets a token from the repository, logs
 * the activator in, probes the device and routes by the probe's result code. Camera frames come
 * through ImageAnalysis on a single-thread executor, which the caller must bind to a camera. Each
 * decode is written to a state flow that a coroutine started in init collects once.
 */
package com.elmevik.smarthome.page.qrcode

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.activator.EZActivator
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.activator.entity.QrCode
import com.elmevik.app.core.app.toastShow
import com.elmevik.iot.repository.DeviceRepository
import com.elmevik.smarthome.router.navEZActivator
import com.elmevik.smarthome.router.navProductGuide
import com.google.zxing.Result
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.Executors
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.slf4j.Logger

@HiltViewModel
class QrDecodeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val activateContext: ActivateContext,
    private val ezActivator: EZActivator,
    private val deviceRepository: DeviceRepository,
    private val logger: Logger
) : ViewModel() {
    /**
     * Set by the screen. Every navigation call uses a safe call, so while this is null the routing
     * steps do nothing, though toasts still show.
     */
    var navController: NavController? = null

    /**
     * Starts null so the collector's filterNotNull waits for a real result. As a StateFlow it does
     * not emit again when an equal result is assigned.
     */
    private val _decodeFlow = MutableStateFlow<Result?>(null)

    /**
     * A single thread means frames are analyzed one at a time. It is shut down in onCleared.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    /**
     * Keep-only-latest drops frames that arrive during analysis, so no backlog of older frames
     * builds up.
     */
    val imageAnalysis = ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build().apply {
            setAnalyzer(analysisExecutor) {
                analyze(it)
            }
        }

    init {
        ezDecode()
    }

    override fun onCleared() {
        analysisExecutor.shutdown()
    }

    private fun analyze(image: ImageProxy) {
        // Only plane 0 (the luminance plane in the default YUV format) is copied for decoding. Its
        // rows lie rowStride bytes apart, which may be more than the width.
        val buffer = image.planes[0].buffer;
        val data = ByteArray(buffer.remaining())
        buffer.get(data)
        val result = QrDecoder.decode(data, image.planes[0].rowStride, image.height, image.cropRect)
        // Closing releases the frame so the analyzer can receive the next one. The bytes were
        // copied first because the buffer belongs to the proxy.
        image.close()
        if (result == null) {
            return
        }

        _decodeFlow.value = result
    }

    /**
     * 兼容从图片中读取解码值
     * 若从图片中读取，直接输出结果
     */
    fun analyze(pickUri: Uri) {
        if (pickUri.path.isNullOrEmpty()) {
            return
        }

        val inputStream = context.contentResolver.openInputStream(pickUri)
        inputStream?.use {
            // A stream that is not a decodable image gives null and returns. `use` still closes
            // the stream.
            val bitmap = BitmapFactory.decodeStream(it) ?: return
            analyze(bitmap)
        }
    }

    private fun analyze(bitmap: Bitmap) {
        val result = QrDecoder.decode(bitmap) ?: return
        _decodeFlow.value = result
    }

    /**
     * first() ends collection after one qualifying result, so later scans are ignored for the rest
     * of this view model's life. For example, "A\r\nB\r\nC\r\nD" splits at "\r" and then "\n",
     * leaving empty pieces that the filter drops, so the result is [A, B, C, D]. "A\nB\nC" fails
     * the size check, and the collector keeps waiting.
     */
    private fun ezDecode() {
        viewModelScope.launch {
            val fields = _decodeFlow
                .filterNotNull()
                .map { return@map it.text }
                .map { return@map it.split("\r", "\n", "\r\n", "\n\r").filter { it.isNotEmpty() } }
                .filter { return@filter it.size >= 4 }
                .first()


            // Any fields after the fourth are ignored.
            val brand = fields[0]
            val sn = fields[1]
            val code = fields[2]
            val model = fields[3]

            logger.info("[zxing/$brand] sn=$sn, code=$code, model=$model")
            val qrCode = QrCode.YS7(brand, sn, code, model)
            activateContext.qrcode = qrCode
            //对于EZ，需要token参数

            val tokenRo = deviceRepository.getEZToken()

            // The token is null both when the request fails and when it succeeds without data.
            val token = (if (!tokenRo.isSuccess) {
                null
            } else tokenRo)?.data

            if (token == null) {
                logger.warn("[activator/ez] login failure !")
                toastShow("[EZ] 授权失败")
                return@launch
            }

            //EZ授权完成
            ezActivator.login(token)

            //立即探测设备类型（通过了授权）
            val probeRetInfo = ezActivator.probeDeviceInfo(qrCode.sn, qrCode.model)
            // Falls back to "EZVIZ" when the probe returns no data.
            qrCode.apPrefix = probeRetInfo.data?.apPrefix ?: "EZVIZ"

            //根据激活状态做页面路由
            when (probeRetInfo.code) {
                // Only the listed codes have their own routes. Any other code shows the probe
                // result as a toast and goes back.
                120020, 0 -> {//配网
                    navController?.navEZActivator()
                }

                120022 -> {//在线，已添加
                    toastShow("设备在线，已经被别的用户添加")
                    navController?.navigateUp()
                }
                120024 -> {//离线，已添加
                    toastShow("设备不在线，已经被别的用户添加")
                    navController?.navigateUp()
                }
                120002,
                120023,
                120029,
                400031
                -> {
                    navController?.navProductGuide()
                }
                else -> {
                    toastShow(probeRetInfo)
                    navController?.navigateUp()
                }
            }
        }
    }
}
