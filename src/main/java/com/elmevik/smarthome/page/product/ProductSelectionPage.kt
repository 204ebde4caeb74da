package com.elmevik.smarthome.page.product

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.elmevik.entity.vo.SecondCategoryVO
import com.elmevik.smarthome.R

/**
 * "search" is the icon's accessibility description; the size is fixed at 24dp square.
 */
val productSelectionIconContent: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.search), "search", Modifier.size(24.dp, 24.dp))
}

/**
 * remember keeps the typed text across recompositions; it starts empty and is lost when this
 * leaves composition.
 */
val productSearchBarContent: @Composable () -> Unit = {

    val searchState = remember { mutableStateOf("") }
    SearchInputView(
        searchText = searchState,
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
    )
}

/**
 * With three items and a fixed count of three columns, the sample fills exactly one row. The
 * second and third names are long to show overflow.
 */
val productGridContent: @Composable () -> Unit = {
    val list1 = listOf(SecondCategoryVO(
        "多功能网关",
        "",
        "",
        null,
        listOf()),
        SecondCategoryVO(
            "一二三四五六七八九十网关联调产品测试省略号",
            "",
            "",
            null,
            listOf()),
        SecondCategoryVO(
            "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            "",
            "",
            null,
            listOf()))
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxSize()
            .padding(6.dp)
    ) {
        // No key is given, so items are identified by list position.
        items(list1) {
            ProductItem(it)
        }
    }
}
