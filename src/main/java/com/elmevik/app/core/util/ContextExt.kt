/*
 * Reads the app label and version name from the package manager and checks runtime permissions,
 * logging each check at debug level.
 */
package com.elmevik.app.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.elmevik.app.core.provider.LoggerProvider

/** 应用名 */
fun Context.appName(): String = packageManager.getApplicationLabel(applicationInfo).toString()

/** 应用版本名称 */
fun Context.versionName(): String =
    if (Build.VERSION.SDK_INT < 33) {
        // Before API 33 the int-flag overload is used, and a null versionName yields an empty
        // string.
        packageManager.getPackageInfo(packageName, 0)
    } else {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
    }.versionName ?: ""

/** [permission] 权限是否已经被授权 */
fun Context.isGranted(permission: String): Boolean {
    val res = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    LoggerProvider.provideLogger().debug("[Permission] $permission: isGranted=$res")
    return res
}
