package com.elmevik.smarthome.page.product

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController

/**
 * A fresh controller is remembered here, so it is not tied to any app NavHost.
 */
val faqPageContent: @Composable () -> Unit = {
    FaqPage(rememberNavController())
}
