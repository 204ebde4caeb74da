/*
 * A player action that asks the SDK to set the definition for the component's device and camera,
 * and ignores the player it is given.
 */
package com.elmevik.uniapp.plugins

import com.alibaba.fastjson.JSONObject
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer

class EZVideoUiComponentSetVideoLevel(private val component: EZVideoUiComponent, private val definition: Int) : (EZPlayer) -> Any? {
    override fun invoke(unused: EZPlayer): Any? {
        val setVideoLevel = EZOpenSDK.getInstance().setVideoLevel(component.deviceSerial, component.cameraNo, definition)
        // 保存用户偏好的清晰度
        if (setVideoLevel) {
            // The preference is stored under "<deviceSerial>_definition", and only when the SDK
            // reports success.
            component.sp.edit().putInt("${component.deviceSerial}_definition", definition).apply()

            // 重新拉流
            val json = JSONObject()
            // Calls realPlay with param "0", blocks this thread for 300 ms, then calls it with
            // "1"; the SDK's flag is returned either way.
            json["param"] = "0"
            component.realPlay(json, null)
            Thread.sleep(300)
            json["param"] = "1"
            component.realPlay(json, null)
        }
        return setVideoLevel
    }
}
