package com.elmevik.smarthome.router

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.elmevik.smarthome.page.WebPage

/**
 * With no url argument the route composes nothing instead of failing.
 */
object ComposableSingletonsAppNavHost {
    // Content of the web page route: shows the page only when a url argument is present
    internal val webPageContent: @Composable (NavBackStackEntry) -> Unit = { entry: NavBackStackEntry ->
        val url = entry.arguments?.getString("url")
        if (url != null) {
            WebPage(url)
        }
    }
}
