/*
 * A function object that returns the player's current streamFlow value.
 */
package com.elmevik.uniapp.plugins

import com.videogo.openapi.EZPlayer

object EZVideoUiComponentGetStreamFlow : (EZPlayer) -> Any? {
    override fun invoke(player: EZPlayer) = player.streamFlow
}
