@file:JvmName("ROKt")

package com.elmevik.app.core.entity

/**
 * 成功
 */
const val CODE_SUCCESS = 0

/**
 * 失败
 */
const val CODE_FAILURE = 1
