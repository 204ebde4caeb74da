/*
 * Plain integer constants name three guide view kinds: none, product, Wi-Fi.
 */
package com.elmevik.smarthome.page.product

object GuideViewType {
    const val NONE = 0
    const val PRODUCT = 1
    const val WIFI = 2
}
