package com.elmevik.uniapp.plugins

import com.elmevik.uniapp.plugins.ezviz.MediaStoreUtil
import com.videogo.openapi.EZOpenSDKListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EZVideoUiComponentLocalRecordCallback(private val component: EZVideoUiComponent) : EZOpenSDKListener.EZStreamDownloadCallback {

    override fun onSuccess(path: String?) {
        component.logger.debug(component.logPrefix + "StreamDownloadCallback success：path={}", path)
        if (!path.isNullOrBlank()) {
            component.scopeIO.launch {
                // Waits 500 ms on the IO scope before copying. The subfolder, M plus the day the
                // file's name starts with, matches the one getLocalVideoList reads under Movies.
                delay(500)
                val day = path.substringAfterLast('/').take(8)
                MediaStoreUtil.saveVideoToMovies(component.context, path, "MILI_VYS/${component.deviceSerial.uppercase()}/M$day", true)
            }
        }
    }

    /**
     * Errors are only logged and never reported back to the JS side.
     */
    override fun onError(err: EZOpenSDKListener.EZStreamDownloadError?) {
        component.logger.debug(component.logPrefix + "StreamDownloadCallback：error={}", err?.name)
    }
}
