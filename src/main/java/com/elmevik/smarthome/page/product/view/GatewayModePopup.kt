/*
 * Renders a menu whose visibility, entries and selection are all caller-owned Compose state, so
 * the caller opens it by setting show to true and can observe selectedItem afterwards. Tapping an
 * entry stores the selection, notifies onSelected, then closes the menu through the same lambda
 * used for outside dismissal.
 */
package com.elmevik.smarthome.page.product.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme

/**
 * Dropdown menu for choosing a gateway mode; the selected entry shows a check mark.
 */
@Composable
fun BoxScope.GatewayModeMenu(show: MutableState<Boolean>, list: SnapshotStateList<String>, selectedItem: MutableState<String?>, onSelected: (String) -> Unit) {
    // Keyed on the show state object, so passing a different MutableState builds a new lambda
    // instead of closing the old one.
    val onDismiss = remember(show) {
        {
            show.value = false
        }
    }
    // Anchored to the box's bottom-end corner and shifted 12 dp horizontally; reading show.value
    // here recomposes the menu whenever the caller toggles it.
    DropdownMenu(
            expanded = show.value, onDismissRequest = onDismiss, modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .align(Alignment.BottomEnd),
            offset = DpOffset(12.dp, 0.dp)
    ) {
        list.forEachIndexed { index, item ->
            if (index != 0) {
                Divider(
                        modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp),
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outline
                )
            }
            // Keyed on every captured value so a changed callback or state object is picked up.
            val onClick = remember(selectedItem, item, onSelected, onDismiss) {
                {
                    // The selection is stored before onSelected runs, so a callback reading
                    // selectedItem sees the new value; closing comes last.
                    selectedItem.value = item
                    onSelected(item)
                    onDismiss()
                }
            }
            DropdownMenuItem(
                    text = { Text(text = item, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Medium) },
                    onClick = onClick,
                    trailingIcon = {
                        if (selectedItem.value == item) {
                            // Matched by string equality, so a null selection marks no row and
                            // repeated names would all be marked.
                            Image(painter = painterResource(id = R.drawable.gateway_mode_selected), contentDescription = "")
                        }
                    }
            )
        }
    }
}

@Preview
@Composable
private fun GatewayModePopupPreview() {
    ElmevikTheme {

    }
}
