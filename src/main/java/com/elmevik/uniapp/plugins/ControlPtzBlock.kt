/*
 * Maps a direction code to a pan-tilt command and refuses to start a move that the cached angle
 * info shows is already at its limit. It then sends a start or stop command through the SDK and
 * reports the result to the JS callback.
 */
package com.elmevik.uniapp.plugins

import android.util.Log
import com.elmevik.uniapp.plugins.entity.RO
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import io.dcloud.feature.uniapp.bridge.UniJSCallback

/**
 * 旋转方向
 */
class ControlPtzBlock constructor(
    private val direction: String?,
    private val component: EZVideoUiComponent,
    private val isStart: Boolean,
    private val speed: Int,
    private val jsCallback: UniJSCallback?
) {

    fun execute() {
        // Codes "0" to "4" pick left, right, up, down and zoom in; any other value, including
        // null, falls through to zoom out.
        val command: EZConstants.EZPTZCommand = when (direction) {
            "0" -> EZConstants.EZPTZCommand.EZPTZCommandLeft
            "1" -> EZConstants.EZPTZCommand.EZPTZCommandRight
            "2" -> EZConstants.EZPTZCommand.EZPTZCommandUp
            "3" -> EZConstants.EZPTZCommand.EZPTZCommandDown
            "4" -> EZConstants.EZPTZCommand.EZPTZCommandZoomIn
            else -> EZConstants.EZPTZCommand.EZPTZCommandZoomOut
        }
        // Limit checks run only when angle info is cached and a move is starting, so stop commands
        // are never blocked here.
        component.ptzAngleInfo?.also {
            // Up is compared with verEndAng, down with verStartAng, left with horStartAng and
            // right with horEndAng.
            if (isStart) {
                // 当前位置已经是上或下极限值, 不再向该方向移动
                if ((command == EZConstants.EZPTZCommand.EZPTZCommandUp && it.verCurAng == it.verEndAng)
                    || (command == EZConstants.EZPTZCommand.EZPTZCommandDown && it.verCurAng == it.verStartAng)
                ) {
                    component.logger.error("${component.logPrefix}the current vertical angle of the pan-tilt-head reaches the maximum value")
                    // Returning here means no SDK call is made; vertical limits use code -2 and
                    // horizontal limits use code -3.
                    jsCallback?.invoke(RO.failure(-2, "the current vertical angle of the pan-tilt-head reaches the maximum value"))
                    return
                }
                // 当前位置已经是左或右极限值, 不再向该方向移动
                if ((command == EZConstants.EZPTZCommand.EZPTZCommandLeft && it.horCurAng == it.horStartAng)
                    || (command == EZConstants.EZPTZCommand.EZPTZCommandRight && it.horCurAng == it.horEndAng)
                ) {
                    component.logger.error("${component.logPrefix}the current horizontal angle of the pan-tilt-head reaches the maximum value")
                    jsCallback?.invoke(RO.failure(-3, "the current horizontal angle of the pan-tilt-head reaches the maximum value"))
                    return
                }
            }
        }
        val action: EZConstants.EZPTZAction = if (isStart) EZConstants.EZPTZAction.EZPTZActionSTART else EZConstants.EZPTZAction.EZPTZActionSTOP
        try {
            val result = EZOpenSDK.getInstance().controlPTZ(component.deviceSerial, component.cameraNo, command, action, speed)
            component.logger.debug("${component.logPrefix}sendControlPTZCmd：direction={}  action={} result={}", direction, action, result)
            // A false result goes out as RO.failure() with its defaults, while an exception from
            // the call becomes code -1 with the exception message.
            jsCallback?.invoke(if (result) RO.success(true) else RO.failure())
        } catch (e: Exception) {
            component.logger.error("${component.logPrefix}sendControlPTZCmd：${Log.getStackTraceString(e)}")
            jsCallback?.invoke(RO.failure(-1, e.message))
        }
    }
}
