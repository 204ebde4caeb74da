/*
 * A player action that passes appTalk to the player's voice-talk status setter.
 */
package com.elmevik.uniapp.plugins

import com.videogo.openapi.EZPlayer

class EZVideoUiComponentSetVoiceTalkStatus(private val appTalk: Boolean) : (EZPlayer) -> Unit {

    override fun invoke(player: EZPlayer) {
        player.setVoiceTalkStatus(appTalk)
    }
}
