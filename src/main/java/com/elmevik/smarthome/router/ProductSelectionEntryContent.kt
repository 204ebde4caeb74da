/*
 * Shows the product selection page with a ProductViewModel taken from the category selection
 * route's back stack entry instead of this page's own entry.
 */
package com.elmevik.smarthome.router

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elmevik.smarthome.page.product.ProductSelectionPage
import com.elmevik.smarthome.page.product.ProductViewModel

class ProductSelectionEntryContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // Scope the view model to the category page's entry so both pages share it
        val entryCategory = remember(entry) {
            // getBackStackEntry throws if that route is not on the back stack, so this page needs
            // the category page beneath it; remember keyed on entry avoids repeating the lookup on
            // recomposition.
            navController.getBackStackEntry("pages/category/select")
        }
        val model: ProductViewModel = hiltViewModel(entryCategory)
        ProductSelectionPage(navController, model)
    }
}
