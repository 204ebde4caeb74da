/*
 * Immutable record of four strings with data-class equality and copy.
 */
package com.elmevik.activator.entity

data class EZProbeInfo(
    val sn: String,
    val model: String,
    val name: String,
    val apPrefix: String
)
