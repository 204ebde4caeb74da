/*
 * Shows the category selection page for a navigation back stack entry, passing it the host
 * controller and a ProductViewModel that Hilt scopes to that entry.
 */
package com.elmevik.smarthome.router

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.elmevik.smarthome.page.product.CategorySelectionPage
import com.elmevik.smarthome.page.product.ProductViewModel

class CategorySelectionEntryContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // Scoping to this entry keeps the view model alive while the entry stays on the back
        // stack.
        val model: ProductViewModel = hiltViewModel(entry)
        CategorySelectionPage(navController, model)
    }
}
