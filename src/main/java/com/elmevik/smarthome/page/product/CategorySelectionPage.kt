/*
 * Shows the device categories from the view model as a two-column grid, with each group under a
 * full-width heading. Tapping an item records the selection on the view model and then navigates
 * to product selection. The title bar's back action only posts a cancel event on the default
 * EventBus and does not touch the NavController. A loading dialog is drawn after the column and
 * driven by vm.loading.
 */
package com.elmevik.smarthome.page.product

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.elmevik.entity.event.DeviceAddEvent
import com.elmevik.entity.vo.CategoryVO
import com.elmevik.entity.vo.PrimaryCategoryVO
import com.elmevik.smarthome.R
import com.elmevik.smarthome.router.navProductSelect
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.LoadingDialog
import com.elmevik.smarthome.widget.TitleBar
import org.greenrobot.eventbus.EventBus

@Composable
fun CategorySelectionPage(navController: NavController, vm: ProductViewModel) {

    Column(modifier = Modifier.fillMaxSize()) {

        // Leaving this page depends on whatever subscribes to DeviceAddEvent, because this lambda
        // does nothing except post the event.
        TitleBar(title = "添加设备", navBack = { EventBus.getDefault().post(DeviceAddEvent.cancel()) })

        // 品类列表
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp),
        ) {
            // Each group adds one header item whose span of 2 matches GridCells.Fixed(2), so the
            // header always starts a row of its own; its children then fill two per row, and 3
            // children give rows of 2 and 1.
            vm.categoryList.forEach { vo ->
                item(span = { GridItemSpan(2) }) {
                    CategoryTitle(vo = vo)
                }
                items(vo.children) {
                    // selectCategory runs before navProductSelect, so the choice is already stored
                    // on the shared vm when navigation happens.
                    CategoryItem(
                        vo = it,
                        onClick = {
                            vm.selectCategory(it)
                            navController.navProductSelect()
                        }
                    )
                }
            }
        }
    }
    // 加载动画
    LoadingDialog(show = vm.loading)
}

@Composable
fun CategoryTitle(vo: CategoryVO) {
    Text(
        vo.name,
        modifier = Modifier.padding(4.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.labelLarge
    )
}

@Composable
fun CategoryItem(vo: PrimaryCategoryVO, onClick: () -> Unit) {
    // Modifier order matters here: the first 4dp padding sits outside the background as a margin,
    // and the 16dp padding after it insets the content. That leaves 80 − 32 = 48dp of height,
    // which fits the 48dp icon. clickable comes after the inner padding, so only that inset area
    // reacts to taps.
    Row(
        modifier = Modifier
            .padding(4.dp)
            .fillMaxWidth()
            .height(80.dp)
            .background(MaterialTheme.colorScheme.surface, shape = MaterialTheme.shapes.small)
            .padding(16.dp)
            .clickable(onClick = onClick)
    ) {
        // Coil shows the placeholder drawable while vo.icon loads and the error drawable if the
        // request fails.
        AsyncImage(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .size(48.dp),
            model = ImageRequest.Builder(LocalContext.current)
                .data(vo.icon)
                .placeholder(R.drawable.product_placeholder)
                .error(R.drawable.product_error)
                .build(),
            contentDescription = vo.name,
        )
        // Long names are cut to two lines and end with an ellipsis.
        Text(
            modifier = Modifier
                .padding(start = 6.dp)
                .align(Alignment.CenterVertically),
            text = vo.name,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Renders only the TitleBar, with an empty back action, so previewing it posts no event.
 */
@Preview(showBackground = true)
@Composable
private fun CategoryTitlePreview() {
    ElmevikTheme {
        TitleBar(title = "添加设备", navBack = {

        })
    }
}

val categorySelectionContent: @Composable () -> Unit = {
    val category = CategoryVO("传感器", listOf())
    val primaryCategory = PrimaryCategoryVO("测试字数长度超过界面显示使用省略号的效果", "", mutableListOf())
    Column {
        CategoryTitle(category)
        CategoryItem(primaryCategory, {})
    }
}
