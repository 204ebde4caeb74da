/*
 * Builds the device hotspot's name and key from the activation context's QR code and exposes them
 * as Compose state. Both start empty and are set by a coroutine launched from init.
 */
package com.elmevik.smarthome.page.activator

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.activator.entity.QrCode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class EZGuideViewModel @Inject constructor(
    private val activateContext: ActivateContext
) : ViewModel() {
    val apSsid: MutableState<String> = mutableStateOf("")
    val apKey: MutableState<String> = mutableStateOf("")
    init {
        viewModelScope.launch {
            // The cast expects a YS7 code; any other QrCode type throws ClassCastException inside
            // the coroutine.
            val ezQrCode = activateContext.qrcode as QrCode.YS7
            val prefix = ezQrCode.apPrefix
            val sn = ezQrCode.sn
            val code = ezQrCode.code
            // Hotspot name and key are "<prefix>_<sn>" and "<prefix>_<code>"
            apSsid.value = "${prefix}_$sn"
            apKey.value = "${prefix}_$code"
        }
    }
}
