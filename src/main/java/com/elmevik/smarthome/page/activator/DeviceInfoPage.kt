/*
 * Builds a device-info editing screen in Jetpack Compose: a title bar, a device-name field, a grid
 * of selectable rooms, and a row of two buttons at the bottom. The page keeps no state of its own.
 * The device name and the selected room id are MutableState objects taken from
 * DeviceInfoViewModel. The child composables read and write them directly, so edits trigger
 * recomposition and remain on the view model when commit is called. The children are ColumnScope
 * extensions so they can be placed inside the page's Column, and confirm hands the NavController
 * to the view model while dismiss only navigates up.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.elmevik.entity.ao.RoomVO
import com.elmevik.smarthome.theme.ElmevikTheme
import com.elmevik.smarthome.widget.AuTextField
import com.elmevik.smarthome.widget.TitleBar

/**
 * Shows sample outlined, elevated and disabled tonal buttons, a divider and error-coloured text
 * inside ElmevikTheme, independent of any view model.
 */
@Composable
private fun DeviceInfoPagePreview() {
    ElmevikTheme {
        Column(
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ElevatedButton(onClick = { },) {
                Text(text = "12323", style = MaterialTheme.typography.labelLarge)
            }

            OutlinedButton(onClick = { }, shape = MaterialTheme.shapes.small) {
                Text(text = "取消")
            }
            FilledTonalButton(enabled = false,  onClick = { }) {
                Text(text = "值")
            }
            Spacer(modifier = Modifier.height(10.dp))
            Divider(Modifier.padding(horizontal = 20.dp))
            Text(text = "NORMAL", color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * Lays out the children top to bottom in the order called, passing each one the view model's
 * shared state objects rather than copies of their values.
 */
@Composable
fun DeviceInfoPage(navController: NavController, viewModel: DeviceInfoViewModel) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBar(title = "设备信息")
        DeviceNameView(deviceName = viewModel.deviceName)
        RoomListView(roomList = viewModel.roomList, roomId = viewModel.roomId)
        // As the only weighted child, this spacer takes all leftover height, which pushes the
        // button row to the bottom of the screen whatever the room count.
        Spacer(modifier = Modifier.weight(1f))
        // Confirm delegates to commit with the NavController, so any navigation after saving is up
        // to the view model; dismiss navigates up without calling commit.
        ButtonListView(
            onConfirm = {
                viewModel.commit(navController);
                        },
            onDismiss = { navController.navigateUp() }
        )
    }
}

/**
 * Binds the text field to the shared name state, so the field shows whatever deviceName holds.
 */
@Composable
internal fun ColumnScope.DeviceNameView(deviceName: MutableState<String>) {
    AuTextField(
        value = deviceName.value,
        onValueChange = {
            // Input longer than 50 characters is ignored
            if (it.length <= 50) {
                // A rejected edit never reaches the state, so the value passed back to the field
                // stays the previous text; typing a 51st character changes nothing.
                deviceName.value = it;
            }
        },
        modifier = Modifier
            .padding(top = 4.dp)
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .height(46.dp),
        placeholder = "请输入设备名称"
    )
}

/**
 * A room counts as selected when its roomId equals roomId.value. The same comparison chooses the
 * background, border width and text colour. If no id matches, no chip is highlighted, and rooms
 * sharing an id highlight together.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
internal fun ColumnScope.RoomListView(roomList: List<RoomVO>, roomId: MutableState<Long>) {
    Text(
        text = "选择设备所在的房间",
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(start = 16.dp, top = 12.dp)
    );

    FlowRow(
        modifier = Modifier.padding(6.dp)
    ) {
        roomList.forEach {
                // Modifier order matters here: the outer 6dp padding is a gap outside the chip,
                // background and border are drawn on the chip, clickable covers only the chip
                // area, and the last padding spaces the label inside it.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .padding(6.dp)
                        .background(
                            if (it.roomId == roomId.value) {
                                MaterialTheme.colorScheme.primaryContainer
                            } else {
                                MaterialTheme.colorScheme.secondaryContainer
                            }, shape = MaterialTheme.shapes.small
                        )
                        .border(
                            width = if (it.roomId == roomId.value) 1.dp else 0.dp,
                            color = Color(0xFFCAD7F5), shape = MaterialTheme.shapes.small
                        )
                        .clickable {
                            // Writing the shared state recomposes every chip, moving the highlight
                            // to this room; tapping the already selected room leaves the value
                            // unchanged.
                            roomId.value = it.roomId
                        }
                        .padding(horizontal = 15.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = it.roomName,
                        color = if (it.roomId == roomId.value) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSecondaryContainer
                        },
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
}

/**
 * Both buttons have weight 1, so they split the width left after padding and the 14dp spacer
 * equally: on a 360dp-wide row, 360 − 48 − 14 = 298, giving 149dp each.
 */
@Composable
internal fun ColumnScope.ButtonListView(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The left button calls onDismiss and uses the secondary container colours to set it apart
        // from the primary-coloured confirm button.
        Button(
            onClick = { onDismiss() },
            modifier = Modifier
                .weight(1F)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer
            )
        ) {
            Text(
                text = "取消",
                style = MaterialTheme.typography.labelLarge
            )
        }
        Spacer(modifier = Modifier.width(14.dp))
        // The right button calls onConfirm, which on this page runs viewModel.commit.
        Button(
            onClick = { onConfirm() },
            modifier = Modifier
                .weight(1F)
                .fillMaxWidth()
                .height(46.dp),
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            )
        ) {
            Text(
                text = "保存",
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
