/*
 * Compose screen that embeds an Android WebView inside the system-bar insets and loads the given
 * URL in it. The WebView is set up with JavaScript, DOM storage and image loading turned on before
 * the page is requested.
 */
package com.elmevik.smarthome.page

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun WebPage(url: String) {
    // 用 Column 垂直排列 WebView
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The factory builds the WebView once, when the view is created. There is no update block,
        // so the url is loaded only at that point.
        AndroidView(factory = { context ->
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                settings.javaScriptEnabled = true
                // Lets page scripts call window.open without a user gesture.
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.domStorageEnabled = true
                settings.loadsImagesAutomatically = true
                settings.blockNetworkImage = false
                settings.defaultTextEncodingName = "utf-8"
                // Setting any WebViewClient keeps link navigation inside this WebView rather than
                // handing URLs to another app.
                webViewClient = object : WebViewClient() {

                }
                webChromeClient = object : WebChromeClient() {
                }
                loadUrl(url)
            }
        })
    }
}
