package com.elmevik.entity.vo

import com.elmevik.entity.KVPair
import com.elmevik.entity.constant.SetNetworkMode
import com.google.gson.annotations.SerializedName

/**
 * A product under a primary category; addProcess lists its set-network modes (key = SetNetworkMode
 * value), the first one leads.
 */
data class SecondCategoryVO(
    @SerializedName("name")
    val name: String,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("categoryCode")
    val categoryCode: String,
    @SerializedName("productId")
    val productId: String? = null,
    @SerializedName("addProcess")
    val addProcess: List<KVPair<String, String>> = listOf()
) {
    /**
     * Supported when its first add process is a set-network mode the app knows.
     */
    fun isSupported(): Boolean =
        addProcess.firstOrNull()?.let { SetNetworkMode.find(it.key) } != null

    /**
     * The scan modes need the camera.
     */
    fun needCamera(): Boolean = addProcess.firstOrNull()?.key.let {
        it == SetNetworkMode.QRCODE.value || it == SetNetworkMode.QRCODE_EZ.value
    }
}
