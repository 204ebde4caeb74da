/*
 * Holds the fixed IoT base URL and the mutable session user id and token.
 */
package com.elmevik.iot

class IotContext constructor(
    val host: String = "https://api.iot.example/"
) {
    var userId = ""

    var accessToken = ""
}
