/*
 * Integer codes 0 to 2 for OTA types, declared in ascending order.
 */
package com.elmevik.entity.constant

object OtaType {
    const val UNIAPP = 0
    const val ANDROID = 1
    const val IOS = 2
}
