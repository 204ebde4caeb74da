/*
 * Keeps reusable composable lambdas for the device info page: two RowScope text labels, and a
 * full-screen column that stacks the title bar, the name field, the room list and the button row.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.elmevik.entity.ao.RoomVO
import com.elmevik.smarthome.widget.TitleBar

object `ComposableSingletons$DeviceInfoPageKt` {
    @Suppress("PropertyName")
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(text = "取消") }

    @Suppress("PropertyName")
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(text = "确定") }

    @Suppress("PropertyName")
    internal val `lambda-3`: @Composable () -> Unit = { Column(modifier = Modifier.fillMaxSize()) {
        TitleBar("设备信息")

        // The name state is remembered and starts as an empty string, so the field opens blank and
        // keeps edits across recompositions.
        DeviceNameView(remember {
            mutableStateOf("")
        })

        // Six rooms with ids 1 to 6, each with 0 as the second argument and names of differing
        // length.
        val list = listOf(
            RoomVO(1L,0L,"客厅",1,false, 0),
            RoomVO(2L,0L,"主卧主卧",2,false, 0),
            RoomVO(3L,0L,"次卧",3,false, 0),
            RoomVO(4L,0L,"餐厅",4,false, 0),
            RoomVO(5L,0L,"厨房厨房",5,false, 0),
            RoomVO(6L,0L,"卫生间",6,false, 0)
        )

        // roomId starts at 2L, which matches the entry with id 2.
        RoomListView(roomList = list, roomId = remember { mutableStateOf(2L) })

        // The weighted spacer takes all the height left in the column, which pushes ButtonListView
        // to the bottom edge.
        Spacer(modifier = Modifier.weight(1f))

        ButtonListView(onDismiss = {}, onConfirm = {})
    } }
}
