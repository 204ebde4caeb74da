/*
 * Holds product identifier string constants; it currently defines one.
 */
package com.elmevik.iot.constant

object ProductId {
    const val GW_DUAL = "0MLGW0000103"

}
