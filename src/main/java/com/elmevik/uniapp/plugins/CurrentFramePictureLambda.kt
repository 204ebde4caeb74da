/*
 * Captures the player's current frame and returns it as a Base64 string through
 * EZUtil.getImageBase64.
 */
package com.elmevik.uniapp.plugins

import com.elmevik.uniapp.plugins.ezviz.EZUtil
import com.videogo.openapi.EZPlayer

import kotlin.jvm.functions.Function1

object CurrentFramePictureLambda : Function1<EZPlayer, String> {
    override fun invoke(player: EZPlayer): String = EZUtil.getImageBase64(player.capturePicture())
}
