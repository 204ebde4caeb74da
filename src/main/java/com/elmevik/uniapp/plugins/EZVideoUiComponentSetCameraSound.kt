/*
 * A player action that opens the player's sound when isOpen is true and closes it otherwise.
 */
package com.elmevik.uniapp.plugins

import com.videogo.openapi.EZPlayer

class EZVideoUiComponentSetCameraSound(private val isOpen: Boolean) : (EZPlayer) -> Any? {
    override fun invoke(player: EZPlayer): Any? = if (isOpen) player.openSound() else player.closeSound()
}
