package com.elmevik.uniapp.plugins.util

import com.elmevik.activator.util.toHexString as hex

/**
 * Bytes as lower-case hex, two digits each (for logs): the activator's helper, under the name the plug-ins import.
 */
fun ByteArray.toHexString(): String = hex()
