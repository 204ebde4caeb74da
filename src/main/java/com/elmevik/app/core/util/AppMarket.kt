/*
 * Sends the user to this app's store listing. getMarketPkg checks a fixed list of store packages
 * in order and returns the first one installed. gotoAppMarket then aims a market details URI at
 * that package, or opens a web URI when no store is found. Exceptions from the lookup or the
 * launch are caught and ignored.
 */
package com.elmevik.app.core.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

object AppMarket {
    private const val HUAWEI = "com.huawei.appmarket"
    private const val XIAOMI = "com.xiaomi.market"
    private const val VIVO = "com.bbk.appstore"
    private const val OPPO = "com.oppo.market"
    private const val HEYTAP = "com.heytap.market"
    private const val TENCENT = "com.tencent.android.qqdownloader"

    /**
     * 跳转到应用市场
     * @param context 上下文
     * @param defaultUri 未找到应用市场时打开的地址
     */
    @JvmOverloads
    fun gotoAppMarket(context: Context, defaultUri: String? = null) {
        try {
            val marketPkg = getMarketPkg(context)
            val pkgName = context.packageName
            // When no store is found, defaultUri is used; if defaultUri is null, a web detail page
            // built from the package name is used instead.
            val appUri = if (TextUtils.isEmpty(marketPkg)) {
                Uri.parse(defaultUri ?: "https://sj.qq.com/appdetail/$pkgName")
            } else {
                Uri.parse("market://details?id=$pkgName")
            }
            val mIntent = Intent(Intent.ACTION_VIEW, appUri)
            //没找到市场包名，使用系统选择跳转
            mIntent.setPackage(marketPkg)
            // Required to start an activity when the context is not an Activity.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mIntent)
        } catch (e: Exception) {
        }
    }

    private fun getMarketPkg(context: Context): String? {
        val pm = context.packageManager ?: return null
        // List order sets priority: a device with both the Xiaomi and Tencent stores gets Xiaomi.
        return listOf(HUAWEI, XIAOMI, VIVO, OPPO, HEYTAP, TENCENT).firstOrNull { pkg ->
            try {
                val info = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    pm.getPackageInfo(pkg, 0)
                } else {
                    pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
                }
                info != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        }
    }
}
