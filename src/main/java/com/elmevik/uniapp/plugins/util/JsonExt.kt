package com.elmevik.uniapp.plugins.util

import com.alibaba.fastjson.JSONObject

fun JSONObject.getInt(key: String, defaultValue: Int): Int {
    var result = defaultValue
    // The default applies when the key is absent or its value is null; any other value goes
    // through getInteger's conversion.
    if (containsKey(key)) {
        result = getInteger(key) ?: defaultValue
    }

    return result
}

fun JSONObject.getBoolean(key: String, defaultValue: Boolean): Boolean {
    var result = defaultValue
    if (containsKey(key)) {
        result = getBoolean(key) ?: defaultValue
    }

    return result
}
