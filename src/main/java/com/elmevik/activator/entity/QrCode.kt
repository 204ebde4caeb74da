/*
 * Marks QR code payload types; in YS7 only apPrefix is mutable and has a default.
 */
package com.elmevik.activator.entity

interface QrCode {
    data class YS7(
        val version: String,
        val sn: String,
        val code: String,
        val model: String,
        var apPrefix: String = "EZVIZ"
    ) : QrCode
}
