/*
 * Option key names for routes, kept as string constants.
 */
package com.elmevik.entity.constant

object RouteOption {
    const val Url = "url"
    const val HomeId = "homeId"
}
