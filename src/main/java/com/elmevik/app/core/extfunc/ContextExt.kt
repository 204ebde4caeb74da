/*
 * Context helpers: one reads the app's version name, using the PackageInfoFlags overload from API
 * 33 up and the int-flag overload below it; the other checks a runtime permission and logs the
 * result at debug level.
 */
package com.elmevik.app.core.extfunc

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.elmevik.app.core.provider.LoggerProvider

fun Context.versionName(): String =
    (if (Build.VERSION.SDK_INT < 33) packageManager.getPackageInfo(packageName, 0)
    else packageManager.getPackageInfo(
        packageName, PackageManager.PackageInfoFlags.of(0.toLong())
    )).versionName

fun Context.isGranted(permission: String): Boolean {
    val isGranted = ContextCompat.checkSelfPermission(
        this, permission
    ) == PackageManager.PERMISSION_GRANTED
    LoggerProvider.provideLogger().debug("[Permission] $permission: isGranted=$isGranted")
    return isGranted
}
