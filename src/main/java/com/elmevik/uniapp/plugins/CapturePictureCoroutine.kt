/*
 * Captures the player's current frame, saves it to the album under the module's device serial and
 * answers the JS callback with the saved path. When saveCloud is set, the bitmap is first passed
 * to uploadSDKCloudRecordImage, whose result is only logged and never changes the reply.
 */
package com.elmevik.uniapp.plugins

import com.elmevik.uniapp.plugins.ezviz.EZRO
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer

import io.dcloud.feature.uniapp.bridge.UniJSCallback

/**
 * 截本地截图
 */
internal class CapturePictureCoroutine(
    private val player: EZPlayer,
    private val saveCloud: Boolean,
    private val module: EZVideoModule,
    private val jsCallback: UniJSCallback?
) {
    @Suppress("NAME_SHADOWING")
    operator fun invoke() {
        val bitmap = player.capturePicture()
        if (saveCloud) {
            val result = EZOpenSDK.getInstance().uploadSDKCloudRecordImage(bitmap)
            module.logger.debug(module.logPrefix + "uploadSDKCloudRecordImage：result={}", result)
        }
        val result = EZUtil.saveBitmapToAlbum(module.context, bitmap, module.deviceSerial)
        // A blank path from saveBitmapToAlbum is reported as failure code -1.
        jsCallback?.invoke(if (result.isNotBlank()) EZRO.success(result) else EZRO.failure(-1, "photo path is empty"))
    }
}
