/*
 * Captures the player's current frame, optionally uploads it to the SDK cloud record, then saves
 * it to the album and reports the saved path to the JS callback.
 */
package com.elmevik.uniapp.plugins

import com.elmevik.uniapp.plugins.entity.RO
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import io.dcloud.feature.uniapp.bridge.UniJSCallback

/**
 * 截图
 */
class CapturePictureBlock constructor(
    private val player: EZPlayer,
    private val saveCloud: Boolean,
    private val component: EZVideoUiComponent,
    private val jsCallback: UniJSCallback?
) {

    fun execute() {
        val bitmap = player.capturePicture()
        //如果传入本地召回标识 saveCloud 参数为 true，调用此接口即可完成上传
        if (saveCloud) {
            // The upload result is only logged and never changes what the callback gets.
            val result = EZOpenSDK.getInstance().uploadSDKCloudRecordImage(bitmap)
            component.logger.debug("${component.logPrefix}uploadSDKCloudRecordImage：result={}", result)
        }
        val context = component.context
        val path = EZUtil.saveBitmapToAlbum(context, bitmap, component.deviceSerial)
        // A null or blank saved path is reported as failure code -1.
        jsCallback?.invoke(if (path.isNullOrBlank()) RO.failure(-1, "photo path is empty") else RO.success(path))
    }
}
