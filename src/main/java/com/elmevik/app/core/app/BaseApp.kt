/*
 * Sets up the application process once on creation: it publishes itself through the global app
 * holder, keeps a reference to the most recent activity via lifecycle callbacks, configures file
 * logging when an external cache directory exists, and installs a logging uncaught-exception
 * handler. In the main process only, it also logs a banner with device and app version details.
 * Other code reads the tracked activity through the read-only property.
 */
package com.elmevik.app.core.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Process
import com.elmevik.app.core.provider.LoggerProvider
import com.elmevik.app.core.util.appName
import com.elmevik.app.core.util.format
import com.elmevik.app.core.util.versionName
import java.io.File

open class BaseApp : Application() {

    /**
     * Null before any activity is created and after the tracked activity is destroyed.
     */
    val currentActivity: Activity? get() = _currentActivity

    private var _currentActivity: Activity? = null
    /**
     * Created, started and resumed all overwrite the reference, so it follows the activity that
     * last reached one of these steps; destroying that activity clears it.
     */
    private val activityLifecycleCallbacks = object :
        ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            _currentActivity = activity
        }

        override fun onActivityStarted(activity: Activity) {
            _currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {
            _currentActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // The identity check stops the destruction of an older activity from clearing the
            // reference to a newer one.
            if (_currentActivity === activity) _currentActivity = null
        }
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityStopped(activity: Activity) {}
    }

    /**
     * The holder is assigned and callbacks registered first, so activities created afterwards are
     * tracked; logging to file is skipped when no external cache directory is available.
     */
    override fun onCreate() {
        super.onCreate()

        //核心
        appHolder = this

        //Lifecycle
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        //logback
        getExternalCacheDir()?.let { File(it, "logback") }?.let { LoggerProvider.logback(it) }

        //全局异常捕获
        val logger = LoggerProvider.provideLogger()
        // The handler logs an uncaught exception on any thread, then hands it to the previous
        // default handler (the platform's, which ends the process).
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler is read before this call, because reading it afterwards would
        // return this lambda and the handler would call itself.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            logger.error(e.format())
            previousHandler?.uncaughtException(t, e)
        }

        //App信息
        if (this.isMainProcess()) {
            // The banner has a blank line before and after it and is framed by asterisk rules.
            val buildInfo = buildString {
                appendLine()
                append("**************************************************").appendLine()
                append(" Device Brand : ").append(Build.BRAND).appendLine()
                append(" Device Model : ").append(Build.MODEL).appendLine()
                append(" OS Version   : ").append(Build.VERSION.RELEASE).appendLine()
                append(" APP Version  : ").append(appName()).append("-v")
                    .append(versionName())
                    .appendLine()
                append("**************************************************").appendLine()
                appendLine()
            }
            logger.info(buildInfo)
        }
    }

    private fun Context.isMainProcess(): Boolean {
        val myPid = Process.myPid()
        return getSystemService(ActivityManager::class.java).runningAppProcesses.run {
            // This looks up this process's entry by pid and compares its name with the package
            // name, so a process with any other name, or no matching entry (null), gives false.
            find { it.pid == myPid }?.processName == packageName
        }
    }

}
