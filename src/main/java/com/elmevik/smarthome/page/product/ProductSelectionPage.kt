/*
 * Lets the user pick a product from the selected category of a ProductViewModel: it filters that
 * category's children by a search keyword and shows them in a three-column grid of ProductItem
 * cards. The keyword lives in page state and is matched case-insensitively whenever the grid
 * recomposes, and tapping a card passes the product and NavController to vm.selectProduct. The
 * view model's loading, showPermissionRationale and showPermissionDenied states drive dialogs
 * drawn over the page. The top-level lambdas render SearchInputView and ProductItem with local
 * sample data.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.elmevik.smarthome.router.navAppSetting
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.AuTextField
import com.elmevik.smarthome.widget.ConfirmDialog
import com.elmevik.smarthome.widget.LoadingDialog
import com.elmevik.smarthome.widget.PermissionRationaleDialog
import com.elmevik.smarthome.widget.TitleBar

val productSelectionIconContent: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.search), "search", Modifier.size(24.dp, 24.dp))
}

/**
 * The keyword state is remembered inside the lambda, so each use starts empty and keeps its own
 * text.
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
 * Three hard-coded entries shown in the same three-column grid as the page; names too long for two
 * lines are cut with an ellipsis by ProductItem.
 */
val productGridContent: @Composable () -> Unit = {
    val list = listOf(SecondCategoryVO(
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
        items(list) {
            ProductItem(it)
        }
    }
}

@Composable
fun ProductSelectionPage(navController: NavController, vm: ProductViewModel) {
    val searchText = remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // categorySelected must be non-null when this page composes, since the !! throws a
        // NullPointerException otherwise; the grid below instead treats a null category as an
        // empty list.
        TitleBar(title = vm.categorySelected.value!!.name, navBack = {
            navController.navigateUp()
        })

        // 搜索关键词
        SearchInputView(
            searchText,
            modifier = Modifier
                .padding(top = 12.dp)
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
                .height(36.dp),
        )

        // 产品列表
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .fillMaxSize()
                .padding(6.dp),
        ) {
            // The filter runs inside the grid content, so each keystroke recomputes the list. With
            // ignoreCase true, the keyword "ab" matches "Gateway AB1"; an empty keyword matches
            // every child, and a null category or null children gives an empty grid.
            val list = vm.categorySelected.value?.children?.filter {
                it.name.contains(
                    searchText.value,
                    true
                )
            } ?: emptyList()
            items(list) { vo ->
                ProductItem(vo) {
                    // Selection and whatever follows it are left to selectProduct, which receives
                    // the NavController.
                    vm.selectProduct(vo, navController)
                }
            }
        }

    }

    // 加载中对话框
    LoadingDialog(vm.loading)

    // tip 授权说明对话框
    val showPermissionRationale = vm.showPermissionRationale
    // PermissionRationaleDialog takes state objects, so the fixed title and message are wrapped in
    // remembered MutableState that nothing here changes.
    val rationaleTitle = remember { mutableStateOf("相机权限使用说明") }
    val rationaleMessage = remember { mutableStateOf("用于扫码、自定义图片、设备安装等功能") }
    PermissionRationaleDialog(showPermissionRationale, rationaleTitle, rationaleMessage)

    // tip 权限已拒绝对话框
    val showPermissionDenied = vm.showPermissionDenied
    val deniedMessage =
        remember { mutableStateOf("你已禁止授予示例家居相机权限，可能会造成功能不可用，如需使用请到设置里授予权限") }
    // Both buttons clear showPermissionRationale and showPermissionDenied, so neither dialog stays
    // open. The grant button first opens the app's system settings through navAppSetting.
    ConfirmDialog(
        showPermissionDenied, deniedMessage,
        "授权",
        {
            navController.navAppSetting()
            vm.showPermissionRationale.value = false
            vm.showPermissionDenied.value = false
        },
        "禁止",
        {
            vm.showPermissionRationale.value = false
            vm.showPermissionDenied.value = false
        }
    )
}

@Composable
fun SearchInputView(searchText: MutableState<String>, modifier: Modifier = Modifier, onSearch: ((String) -> Unit)? = null) {
    AuTextField(
        searchText.value,
        {
            // An edit that would exceed 50 characters is dropped whole, not truncated: with 50
            // characters entered, typing one more leaves the field unchanged and onSearch is not
            // called.
            if (it.length <= 50) {
                searchText.value = it
                onSearch?.invoke(it)
            }
        },
        modifier = modifier,
        textStyle = MaterialTheme.typography.bodySmall,
        label = "关键词",
        leadingIcon = {
            Icon(
                painter = painterResource(R.drawable.search),
                contentDescription = "search",
                modifier = Modifier.size(24.dp)
            )
        },
        trailingIcon = {
            Icon(
                painter = painterResource(R.drawable.clear),
                contentDescription = "clear",
                modifier = Modifier
                    .size(24.dp, 24.dp)
                    .clickable {
                        // Clearing writes the shared state directly, so onSearch is not invoked
                        // for the empty text; ProductSelectionPage's filter still reacts because
                        // it reads the same state.
                        searchText.value = ""
                    }
            )
        },
    )
}
@Preview
@Composable
private fun SearchInputPreview() {
    ElmevikTheme {
        val searchText = remember { mutableStateOf("") }
        SearchInputView(searchText)
    }
}

@Composable
fun ProductItem(vo: SecondCategoryVO, onClick: () -> Unit = {}) {
    Column(
        modifier = Modifier
            .padding(6.dp)
            .fillMaxWidth()
            .height(108.dp)
            .background(
                MaterialTheme.colorScheme.surface,
                MaterialTheme.shapes.small,
            )
            .clickable {
                onClick()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current

        // The icon loads from vo.icon through Coil with placeholder and error drawables, and it
        // uses categoryCode as its content description.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(vo.icon)
                .placeholder(R.drawable.product_placeholder)
                .error(R.drawable.product_error)
                .build(),
            contentDescription = vo.categoryCode,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 16.dp)
                .size(48.dp),
        )
        Text(
            text = vo.name,
            modifier = Modifier
                .padding(top = 6.dp)
                .padding(horizontal = 6.dp)
                .align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * The preview sets a secondaryContainer background behind the card so that its surface-coloured
 * rounded shape is visible.
 */
@Preview
@Composable
private fun ProductItemPreview() {
    ElmevikTheme {
        Column(
            modifier = Modifier.background(MaterialTheme.colorScheme.secondaryContainer)
        ) {
            ProductItem(
                SecondCategoryVO(
                    categoryCode = "1",
                    name = "这里是一串文字描述",
                    icon = ""
                )
            )
        }
    }
}
