/*
 * Masks the middle four characters of an 11-character string, so 13812345678 becomes 138****5678.
 */
package com.elmevik.app.core.util

/** [phone] 11位手机号码脱敏 */
fun maskPhone(phone: String): String = if (phone.length == 11) {
    "${phone.substring(0, 3)}****${phone.substring(7)}"
} else {
    phone
}
