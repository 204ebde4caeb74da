/*
 * Shows grantedContent once every permission in the list is granted. Otherwise it asks the system
 * for them all once, and after the user answers it shows deniedContent.
 */
package com.elmevik.smarthome.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * 权限检测页
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun PermissionsRequest(
    permissions: List<String>,
    deniedContent: @Composable () -> Unit,
    grantedContent: @Composable () -> Unit
) {
    // The result callback clears this flag, so deniedContent never shows before the request dialog
    // has returned. remember keeps the flag only while this composable stays in composition, so
    // re-entering it asks again.
    var first by remember {
        mutableStateOf(true)
    }
    val state = rememberMultiplePermissionsState(permissions) {
        first = false
    }
    if (state.allPermissionsGranted) {
        grantedContent()
    } else {
        if (first) {
            // Launched after composition commits, not during it; once while this branch stays
            // composed, until the callback clears first.
            LaunchedEffect(Unit) { state.launchMultiplePermissionRequest() }
        } else {
            deniedContent()
        }
    }
}
