package com.elmevik.uniapp.bridge

/**
 * Holds the path string for the mini-program's index page.
 */
object UniPages {
    const val INDEX = "pages/index/index"
}
