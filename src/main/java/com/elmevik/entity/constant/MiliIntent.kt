/*
 * Intent action names and intent extra keys, held as compile-time string constants; actions and
 * extras use separate prefixes, and each constant has a distinct value.
 */
package com.elmevik.entity.constant

object MiliIntent {
    const val ACTION_DEVICE_ADD = "mili.intent.action.DEVICE_ADD"
    const val ACTION_DEVICE_SETNET = "mili.intent.action.DEVICE_SETNET"
    const val ACTION_LOGIN = "mili.intent.action.LOGIN"
    const val EXTRA_HOME_ID = "mili.intent.extra.HOME_ID"
    const val EXTRA_GATEWAY_ID = "mili.intent.extra.GATEWAY_ID"
    const val EXTRA_CATEGORY_CODE = "mili.intent.extra.CATEGORY_CODE"
    const val EXTRA_PRODUCT_ID = "mili.intent.extra.PRODUCT_ID"
}
