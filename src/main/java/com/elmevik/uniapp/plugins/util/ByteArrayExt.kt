package com.elmevik.uniapp.plugins.util

/**
 * Bytes as lower-case hex, two digits each, e.g. [0x0a, 0xff] gives "0aff" (for logs).
 */
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }
