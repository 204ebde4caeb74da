/*
 * Holds one brand identifier string under the name EZ.
 */
package com.elmevik.uniapp.plugins.rtc.util

object RTCBrandConst {
    const val EZ = "ysertc"
}
