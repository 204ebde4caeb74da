/*
 * Shows the result of a sub-device search and lets the user pick and name the found devices before
 * committing them. SubActivatorPage reads status, the discovered list and the loading flag from
 * SubActivatorViewModel and picks one of four views: an error view with retry, a searching view, a
 * checkable list while the search is running, or an editable list of only the checked devices.
 * SubDiscoveryItem and SubDiscoveryEditItem each render one SubDiscoveryResultVM with its
 * children. They write the checked flag and the alias straight into the view-model objects, so the
 * user's choices live there and not in local composable state. mockSubDiscoveryList builds a
 * two-level sample list of such objects.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.elmevik.entity.ao.SubDiscoveryResultVO
import com.elmevik.smarthome.R
import com.elmevik.smarthome.page.activator.view.ActivateSearchError2View
import com.elmevik.smarthome.page.activator.view.ActivateSearchView
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.AuTextField
import com.elmevik.smarthome.widget.CheckImage
import com.elmevik.smarthome.widget.LoadingDialog
import com.elmevik.smarthome.widget.TitleBar

/**
 * The chosen view depends on viewModel.status, so a status change recomposes the page into a
 * different mode, while the title bar and loading dialog stay in every mode.
 */
@Composable
fun SubActivatorPage(
    navController: NavController
) {
    val navBack = SubActivatorNavBack
    val viewModel = hiltViewModel<SubActivatorViewModel>()
    // Sits directly in the composable body, so it runs again on every recomposition of this page,
    // not just once when the page opens.
    viewModel.getSavedState(navController)

    val subDiscoveryList = viewModel.subDiscoveryList
    Column(
        Modifier
            .fillMaxSize()
    ) {

        TitleBar("搜索设备", navBack)

        // Timeout and ERROR share one error view, and its retry callback restarts the search
        // through startActivate.
        if (
            viewModel.status.value == ActivateStatus.Timeout
            || viewModel.status.value == ActivateStatus.ERROR) {
            ActivateSearchError2View() {
                viewModel.startActivate()
            }
        } else if (viewModel.status.value == ActivateStatus.Doing && subDiscoveryList.isEmpty()) {
            // 搜索中
            ActivateSearchView()
        } else {
            // While searching, every discovered entry is shown. In any other non-error status,
            // only entries whose checked flag is true are kept, so unchecking an item in the
            // search view drops it from the edit view.
            val list = if (viewModel.status.value == ActivateStatus.Doing) {
                subDiscoveryList
            } else {
                subDiscoveryList.filter { it.checked.value }
            }

            // The count is of top-level entries only, not children. With the mock list it reads 2
            // while searching, and 1 afterwards if only one top-level entry is still checked.
            Text(
                text = "已找到${list.size}个设备",
                modifier = Modifier
                    .padding(start = 15.dp, top = 12.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )

            // A Box is used so the confirm button can float over the bottom of the list instead of
            // taking a row of its own.
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {

                if (viewModel.status.value == ActivateStatus.Doing) {
                    // The 96dp bottom padding clears the button. The button uses 46dp of height
                    // plus 40dp of bottom padding, which is 86dp, leaving a 10dp gap so the last
                    // row is not hidden under it.
                    LazyColumn(
                        modifier = Modifier
                            .padding(horizontal = 12.dp)
                            .padding(top = 4.dp, bottom = 96.dp)
                            .fillMaxWidth()
                    ) {
                        // Items are fetched by index from list, which in this branch is the whole
                        // discovered list, so each row edits the same object the view model holds.
                        items(list.size) { idx ->
                            // 子设备列表列表
                            SubDiscoveryItem(
                                vm = list[idx],
                            )

                        }
                    }
                } else {
                    // Unlike the search list, the whole edit list sits on one rounded surface
                    // card. The last padding comes after the background, so it spaces rows inside
                    // the card rather than around it.
                    LazyColumn(
                        modifier = Modifier
                            .padding(horizontal = 12.dp)
                            .padding(top = 4.dp, bottom = 96.dp)
                            .fillMaxWidth()
                            .background(
                                MaterialTheme.colorScheme.surface,
                                MaterialTheme.shapes.medium
                            )
                            .padding(vertical = 6.dp)
                    ) {
                        items(list.size) { idx ->
                            // 子设备列表列表
                            SubDiscoveryEditItem(
                                vm = list[idx],
                                controller = navController,
                            )

                        }
                    }
                }





                // The button runs the same commit call in both list modes. Only its label changes,
                // telling the user whether they are confirming the selection or doing the final
                // add.
                Button(
                    onClick = {
                        viewModel.commit()
                    },
                    modifier = Modifier
                        .padding(start = 23.dp, end = 23.dp, bottom = 40.dp)
                        .fillMaxWidth()
                        .height(46.dp)
                        .align(alignment = Alignment.BottomCenter),
                    shape = MaterialTheme.shapes.small,
                ) {
                    Text(
                        text = if (viewModel.status.value == ActivateStatus.Doing) {
                            "确认"
                        } else {
                            "确认添加"
                        }

                    )
                }
            }

        }
    }

    // Placed outside the Column, so the dialog is drawn over the whole page whenever
    // viewModel.loading is true.
    LoadingDialog(
        show = viewModel.loading
    )
}

/**
 * Search-mode row: a checkbox beside a card holding the parent's picture and name, then one row
 * per child. The checkbox is bound to vm.checked, the same state the page filters on once it
 * leaves search mode.
 */
@Composable
internal fun SubDiscoveryItem(
    vm: SubDiscoveryResultVM,

    ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // A fixed top offset keeps the checkbox near the parent row instead of centering it on a
        // card that grows 60dp taller with each child.
        CheckImage(
            checked = vm.checked,
            modifier = Modifier
                .padding(top = 25.dp)
                .size(24.dp)
                .padding(horizontal = 2.dp)
        )
        Column(
            modifier = Modifier
                .padding(start = 6.dp)
                .fillMaxWidth()
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = MaterialTheme.shapes.medium
                )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Coil shows the placeholder drawable while the picture loads and the error
                // drawable if it fails. The device name doubles as the accessibility description.
                AsyncImage(
                    modifier = Modifier
                        .padding(start = 15.dp)
                        .size(40.dp),
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(vm.pictureUrl)
                        .placeholder(R.drawable.product_placeholder)
                        .error(R.drawable.product_error)
                        .build(),
                    contentDescription = vm.deviceName
                )
                Text(
                    modifier = Modifier
                        .padding(start = 8.dp),
                    text = vm.deviceName,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The divider and child rows appear only when the entry has children, so a device with
            // no children is a single 60dp card.
            if (vm.children.isNotEmpty()) {
                Divider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.outline,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                )
                vm.children.forEach {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Children start at 54dp against the parent's 15dp, which visually nests
                        // them under the parent.
                        AsyncImage(
                            modifier = Modifier
                                .padding(start = 54.dp)
                                .size(40.dp),
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(it.pictureUrl)
                                .placeholder(R.drawable.product_placeholder)
                                .error(R.drawable.product_error)
                                .build(),
                            contentDescription = it.deviceName
                        )
                        Text(
                            modifier = Modifier
                                .padding(start = 8.dp),
                            text = it.deviceName,
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
    }
}

@Composable
@Preview
private fun SubDiscoveryItemPreview() {
    ElmevikTheme {
    }
}

/**
 * Edit-mode row: the parent and each child get their own alias field and edit icon. There is no
 * checkbox and no divider, and children are listed whenever present.
 */
@Composable
internal fun SubDiscoveryEditItem(
    vm: SubDiscoveryResultVM,
    controller: NavController,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                modifier = Modifier
                    .padding(start = 15.dp)
                    .size(40.dp),
                model = ImageRequest.Builder(LocalContext.current)
                    .data(vm.pictureUrl)
                    .placeholder(R.drawable.product_placeholder)
                    .error(R.drawable.product_error)
                    .build(),
                contentDescription = vm.deviceName,
            )
            // Input longer than 50 characters is rejected whole rather than cut. Pasting 60
            // characters into an empty field leaves it empty, while typing stops at the 50th
            // character.
            AuTextField(
                value = vm.deviceAlias.value,
                onValueChange = { if (it.length <= 50) vm.deviceAlias.value = it },
                modifier = Modifier
                    .padding(start = 8.dp, end = 15.dp)
                    .fillMaxWidth()
                    .height(46.dp),
                placeholder = "请输入设备名称",
                trailingIcon = {
                    Icon(
                        modifier = Modifier
                            .size(24.dp, 24.dp)
                            .clickable {
                                // The result of NavigateToDeviceInfo is invoked at once by the
                                // trailing (). Without it the click would only build the
                                // navigation action and never run it.
                                NavigateToDeviceInfo(
                                    controller,
                                    vm
                                )()
                            },
                        painter = painterResource(id = R.drawable.edit),
                        contentDescription = "edit"
                    )
                },
            )
        }
        vm.children.forEach {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AsyncImage(
                    modifier = Modifier
                        .padding(start = 54.dp)
                        .size(40.dp),
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(it.pictureUrl)
                        .placeholder(R.drawable.product_placeholder)
                        .error(R.drawable.product_error)
                        .build(),
                    contentDescription = it.deviceName
                )
                // Each child's alias keeps its own state and its own 50-character limit,
                // independent of the parent's. Its edit icon goes through
                // NavigateToChildDeviceInfo instead of the parent's route.
                AuTextField(
                    value = it.deviceAlias.value,
                    onValueChange = { name ->
                        if (name.length <= 50) {
                            it.deviceAlias.value = name
                        }
                    },
                    modifier = Modifier
                        .padding(start = 8.dp, end = 15.dp)
                        .fillMaxWidth()
                        .height(46.dp),
                    placeholder = "请输入设备名称",
                    trailingIcon = {
                        Icon(
                            modifier = Modifier
                                .size(24.dp, 24.dp)
                                .clickable { NavigateToChildDeviceInfo(controller, it)() },
                            painter = painterResource(id = R.drawable.edit),
                            contentDescription = "edit"
                        )
                    },
                )
            }
        }
    }
}

@Composable
@Preview
private fun SubDiscoveryEditItemPreview() {
    ElmevikTheme {
    }
}

/**
 * Sample data: two top-level devices, the first with three children and the second with none,
 * turned into view models in the same shape the page displays.
 */
internal fun mockSubDiscoveryList(): List<SubDiscoveryResultVM> = listOf<SubDiscoveryResultVO>(
    SubDiscoveryResultVO(
        "1",
        "1",
        "三合一温控器",
        "",
        "",
        children = listOf(
            SubDiscoveryResultVO(
                "11",
                "11",
                "空调面板",
                "",
                "",
            ),
            SubDiscoveryResultVO(
                "12",
                "12",
                "新风面板",
                "",
                "",
            ),
            SubDiscoveryResultVO(
                "13",
                "13",
                "地暖面板",
                "",
                "",
            ),
        )
    ),
    SubDiscoveryResultVO(
        "2",
        "2",
        "四路开关模板",
        "",
        "",
    )
).map { svo ->
    SubDiscoveryResultVM(
        homeId = "",
        vo = svo
    ).also { svm ->
        svo.children?.forEach {
            // Only one level is copied. Children of children are not added, and a null children
            // list is skipped by the safe call, leaving the view model's children empty.
            svm.children.add(SubDiscoveryResultVM("", it))
        }
    }
}
