/*
 * Holds a single product ID string constant, GW_DUAL, for comparison by value.
 */
package com.elmevik.entity.constant

/**
 * 产品ID
 */
object ProductId {
    const val GW_DUAL = "0MLGW0000103"
}
