/*
 * Answers permission queries from JS with ContextCompat.checkSelfPermission. checkPermission and
 * checkPermissions answer with booleans. checkPermissionV2 maps a query to 0 when granted, -1 when
 * a rationale applies and -2 otherwise, and it uses the "permissions" SharedPreferences file to
 * treat the first non-granted query for each permission as a rationale case.
 */
package com.elmevik.uniapp.plugins

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.slf4j.Logger

/**
 * 内置权限管理
 *
 * - checkPermission
 * - checkPermissions
 * - checkPermissionV2
 */
class PermissionModule(private val context: Context, private val logger: Logger) {

    /**
     * Each key is a permission name, and its stored false marks that the first-ask rationale has
     * already been used.
     */
    private val sp: SharedPreferences by lazy {
        context.getSharedPreferences("permissions", Context.MODE_PRIVATE)
    }

    fun checkPermission(permission: String, callback: UniJSCallback) {
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        callback.invoke(granted)
    }

    fun checkPermissions(permissions: Array<String>, callback: UniJSCallback) {
        // An empty array yields an empty boolean array.
        val grantedArray = permissions.map { ContextCompat.checkSelfPermission(context, it) }
            .map { it == PackageManager.PERMISSION_GRANTED }
        callback.invoke(grantedArray.toTypedArray())
    }

    fun checkPermissionV2(permission: String, callback: UniJSCallback) {
        val status = if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            0
        } else if (shouldShowRequestPermissionRationale(permission)) {
            -1
        } else {
            -2
        }
        callback.invoke(status)
    }

    private fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        if (context is Activity) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true
            }
            // With the default of true, the first non-granted query for a permission flips its key
            // to false and returns -1; later queries return -2 unless the system asks for a
            // rationale.
            if (sp.getBoolean(permission, true)) {
                sp.edit().putBoolean(permission, false).apply()
                return true
            }
        } else {
            // Without an Activity, no rationale can be checked, so a non-granted permission gives
            // -2.
            logger.warn("[permission] shouldShowRequestPermissionRationale: context is $context")
        }
        return false
    }

}
