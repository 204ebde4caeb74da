/*
 * Checks phone strings (1, then 3–9, then nine digits) and passwords of 6–20 ASCII letters and
 * digits that contain at least one of each.
 */
package com.elmevik.app.core.util

/** 判断是否为11位手机号码 */
fun String.matchesPhone(): Boolean {
    val regex = Regex("^1[3-9]\\d{9}$")
    return regex.matches(this)
}

/** 判断密码是否符合规则（包含字母+数字，长度6-20） */
fun String.matchesPassword(): Boolean {
    val regex = Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}$")
    return regex.matches(this)
}
