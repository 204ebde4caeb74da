/*
 * Captures the player's current frame and returns it as encoded by EZUtil.getImageBase64.
 */
package com.elmevik.uniapp.plugins

import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.videogo.openapi.EZPlayer

/**
 * 获取当前帧截图的Base64
 */
internal class CurrentFramePictureFunction : (EZPlayer) -> Any? {

    override fun invoke(it: EZPlayer): Any {
        return EZUtil.getImageBase64(it.capturePicture())
    }
}
