/*
 * Integer codes for OTA frequency; the values are not in declaration order.
 */
package com.elmevik.entity.constant

object OtaFrequency {
    const val DAY = 0
    const val THIRD_DAY = 2
    const val TIME = 1
}
