/*
 * Context extensions that save one ez token as a text file under the app's private files directory
 * and read it back, returning an empty string when the file is absent.
 */
package com.elmevik.iot.util

import android.content.Context
import java.io.File

private const val EZ_DIR = "ez"

private const val EZ_TOKEN = "ez_token.txt"

fun Context.saveEZToken(token: String) {
    val ezDir = File(filesDir, EZ_DIR)
    if (!ezDir.exists() || !ezDir.isDirectory)
        ezDir.mkdir()
    val ezTokenFile = File(ezDir, EZ_TOKEN)
    if (!ezTokenFile.exists() || !ezTokenFile.isFile)
        ezTokenFile.createNewFile()
    // writeText overwrites the file, so each save replaces the previous token.
    ezTokenFile.writeText(token)
}

/**
 * 从本地获取ez token
 */
fun Context.getEZToken(): String {
    val ezDir = File(filesDir, EZ_DIR)
    val ezTokenFile = File(ezDir, EZ_TOKEN)
    return if (ezTokenFile.exists() && ezTokenFile.isFile) ezTokenFile.readText() else ""
}
