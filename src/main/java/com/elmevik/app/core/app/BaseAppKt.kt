/*
 * Holds the global Application and shows toasts; appHolder must be assigned before any toast is
 * shown.
 */
@file:JvmName("BaseAppKt")

package com.elmevik.app.core.app

import android.app.Application
import android.widget.Toast
import com.elmevik.app.core.entity.CODE_FAILURE
import com.elmevik.app.core.entity.RO

lateinit var appHolder: Application

/**
 * Toast
 */
private var toast: Toast? = null

/**
 * Cancelling first makes a new message replace the shown one instead of queueing.
 */
fun toastShow(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    toast?.cancel()
    toast = Toast.makeText(appHolder, msg, duration)
    toast?.show()
}

fun toastShow(ro: RO<*>) {
    // For example, code 401 with msg "denied" shows "[401] denied".
    if (ro.code == CODE_FAILURE) toastShow(ro.msg ?: "unknown error")
    else toastShow("[${ro.code}] ${ro.msg}")
}
