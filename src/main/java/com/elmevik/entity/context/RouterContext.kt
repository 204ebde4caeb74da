/*
 * Singleton holder for one nullable route string, which clear resets to null.
 */
package com.elmevik.entity.context

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RouterContext @Inject constructor() {

    var route: String? = null

    fun clear() {
        route = null
    }
}
