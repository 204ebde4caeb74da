/*
 * Describes one alert dialog button as its label, background and content colors, and click action.
 * The constructor is private, so buttons come only from confirm or dismiss. The two factories
 * differ only in their default text and colors, and each passes all four arguments to the
 * constructor unchanged. Because this is a data class, two buttons are equal only when their
 * lambdas are also equal.
 */
package com.elmevik.smarthome.widget

import androidx.compose.ui.graphics.Color

/**
 * AlertDialog 按钮元素
 */
data class AlertDialogButton private constructor(
    val text: String,
    val containerColor: Color = Color(0xFF2C67FD),
    val contentColor: Color = Color(0xFFFFFFFF),
    val onClick: () -> Unit = {}
) {
    // The defaults here override the constructor defaults, so a dismiss button gets its own
    // background and text colors.
    companion object {
        /**
         * 确定按钮
         *
         * @param text       文本
         * @param containerColor   背景色
         * @param contentColor  内容色
         * @param onClick    点击事件
         */
        fun confirm(
            text: String = "确定",
            containerColor: Color = Color(0xFF2C67FD),
            contentColor: Color = Color(0xFFFFFFFF),
            onClick: () -> Unit = {}
        ): AlertDialogButton {
            return AlertDialogButton(
                text = text,
                containerColor = containerColor,
                contentColor = contentColor,
                onClick = onClick
            )
        }

        /**
         * 取消按钮
         *
         * @param text       文本
         * @param containerColor   背景色
         * @param contentColor  内容色
         * @param onClick    点击事件
         */
        fun dismiss(
            text: String = "取消",
            containerColor: Color = Color(0x0C000000),
            contentColor: Color = Color(0xFF2C67FD),
            onClick: () -> Unit = {}
        ): AlertDialogButton {
            return AlertDialogButton(
                text = text,
                containerColor = containerColor,
                contentColor = contentColor,
                onClick = onClick
            )
        }
    }
}
