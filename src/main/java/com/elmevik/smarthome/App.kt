/*
 * Hilt application class that gets a logger and the bridge service by injection. On startup it
 * starts the bridge only when the running process name equals the package name.
 */
package com.elmevik.smarthome

import android.app.ActivityManager
import android.content.Context
import android.os.Process

import com.elmevik.app.core.app.BaseApp
import com.elmevik.uniapp.bridge.UniBridgeService

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import org.slf4j.Logger

@HiltAndroidApp(BaseApp::class)
class App : Hilt_App() {
    @Inject
    lateinit var logger: Logger

    @Inject
    lateinit var uniBridgeService: UniBridgeService

    override fun onCreate() {
        // This must run first, because the generated Hilt parent class injects the fields here.
        super.onCreate()

        // 仅主进程执行 UniBridgeService 初始化
        if (isMainProcess(this)) {
            uniBridgeService.onCreate()
        }
    }

    private fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The current pid is looked up among running processes; when no entry matches, the result
        // is false.
        return am.runningAppProcesses.firstOrNull { it.pid == Process.myPid() }
            ?.processName?.equals(context.packageName) ?: false
    }

}
