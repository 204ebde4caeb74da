/*
 * Renders a throwable and then each cause in turn as a class name and message line, followed by
 * one "at" line per stack frame.
 */
package com.elmevik.app.core.util

/** 获取异常信息 */
fun Throwable.format(): String = buildString {
    var currentThrowable: Throwable? = this@format
    while (currentThrowable != null) {
        append("${currentThrowable::class.java.name}: ${currentThrowable.message}")
        appendLine()
        currentThrowable.stackTrace.forEach {
            append("at $it")
            appendLine()
        }
        currentThrowable = currentThrowable.cause
    }
}
