/*
 * Sends a pan-tilt or zoom start or stop command for the module's device and camera, and answers
 * the JS callback exactly once. The direction string picks the command. For a start request, when
 * the module holds angle info, a move toward a vertical or horizontal limit that is already
 * reached is refused with -2 or -3 before the SDK is called. Otherwise controlPTZ's boolean
 * becomes success or a plain failure, and any exception becomes -1 with its message.
 */
package com.elmevik.uniapp.plugins

import android.util.Log

import com.elmevik.uniapp.plugins.ezviz.EZRO
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK

import io.dcloud.feature.uniapp.bridge.UniJSCallback

/**
 * 云台控制
 */
internal class ControlPtzCoroutine(
    private val direction: String?,
    private val module: EZVideoModule,
    private val isStart: Boolean,
    private val speed: Int,
    private val jsCallback: UniJSCallback?
) {
    @Suppress("NAME_SHADOWING")
    operator fun invoke() {
        // Only "0" to "4" map to left, right, up, down and zoom-in; null or any other string, such
        // as "7", falls through to zoom-out.
        val command: EZConstants.EZPTZCommand = when (direction) {
            "0" -> EZConstants.EZPTZCommand.EZPTZCommandLeft
            "1" -> EZConstants.EZPTZCommand.EZPTZCommandRight
            "2" -> EZConstants.EZPTZCommand.EZPTZCommandUp
            "3" -> EZConstants.EZPTZCommand.EZPTZCommandDown
            "4" -> EZConstants.EZPTZCommand.EZPTZCommandZoomIn
            else -> EZConstants.EZPTZCommand.EZPTZCommandZoomOut
        }
        // The limit checks are skipped when no angle info is known, and stop requests always pass
        // them, so a running move can still be halted at a limit.
        module.ptzAngleInfo?.let { angleInfo ->
            if (isStart) {
                // 已经达垂直最大仰角
                if (command === EZConstants.EZPTZCommand.EZPTZCommandUp && angleInfo.verCurAng == angleInfo.verEndAng
                    // 已经达垂直最大俯角
                    || command === EZConstants.EZPTZCommand.EZPTZCommandDown && angleInfo.verCurAng == angleInfo.verStartAng
                ) {
                    val errorDesc = "the current vertical angle of the pan-tilt-head reaches the maximum value"
                    module.logger.error(module.logPrefix + errorDesc)
                    jsCallback?.invoke(EZRO.failure(errorCode = -2, msg = errorDesc))
                    return
                }
                // 已经达水平最大左水平角度
                if (command === EZConstants.EZPTZCommand.EZPTZCommandLeft && angleInfo.horCurAng == angleInfo.horStartAng
                    // 已经达水平最大右水平角度
                    || command === EZConstants.EZPTZCommand.EZPTZCommandRight && angleInfo.horCurAng == angleInfo.horEndAng
                ) {
                    val errorDesc = "the current horizontal angle of the pan-tilt-head reaches the maximum value"
                    module.logger.error(module.logPrefix + errorDesc)
                    jsCallback?.invoke(EZRO.failure(errorCode = -3, msg = errorDesc))
                    return
                }
            }
        }
        val action = if (isStart) EZConstants.EZPTZAction.EZPTZActionSTART else EZConstants.EZPTZAction.EZPTZActionSTOP
        try {
            val result = EZOpenSDK.getInstance().controlPTZ(module.deviceSerial, module.cameraNo, command, action, speed)
            module.logger.debug(module.logPrefix + "sendControlPTZCmd：direction={}  action={} result={}", direction, action, result)
            // A false result replies with EZRO's default failure values, unlike the explicit codes
            // used on the other paths.
            jsCallback?.invoke(if (result) EZRO.success(true) else EZRO.failure())
        } catch (e: Exception) {
            module.logger.error(module.logPrefix + "sendControlPTZCmd：" + Log.getStackTraceString(e))
            jsCallback?.invoke(EZRO.failure(errorCode = -1, msg = e.message))
        }
    }
}
