package com.elmevik.uniapp.plugins.util

import com.alibaba.fastjson.JSONObject

fun JSONObject.getInt(key: String, defaultValue: Int): Int {
    var result = defaultValue
    // The default applies only when the key is absent. A key that is present goes through
    // getInteger's conversion, even if its value is null.
    if (containsKey(key)) {
        result = getInteger(key)
    }

    return result
}

fun JSONObject.getBoolean(key: String, defaultValue: Boolean): Boolean {
    var result = defaultValue
    if (containsKey(key)) {
        result = getBoolean(key)
    }

    return result
}
