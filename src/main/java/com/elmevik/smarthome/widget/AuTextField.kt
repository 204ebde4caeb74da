/*
 * Builds a compact text field on BasicTextField. The decoration box draws the rounded background,
 * optional icons at both ends and a hint. The text itself is always one line, coloured
 * onBackground, with a primary-coloured cursor.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * 单行输入框：圆角底色，空内容时显示 placeholder（或 label），两端可放图标
 */
@Composable
fun AuTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium,
    label: String? = null,
    placeholder: String? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        textStyle = textStyle.copy(color = MaterialTheme.colorScheme.onBackground),
        singleLine = true,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.shapes.small)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icons sit outside the weighted box, so the text area gets whatever width they
                // leave.
                leadingIcon?.invoke()
                Box(Modifier.weight(1f).padding(horizontal = 4.dp), contentAlignment = Alignment.CenterStart) {
                    // placeholder wins over label; with neither, no hint is drawn.
                    val hint = placeholder ?: label
                    // The hint shows only while value is empty, e.g. it vanishes after the first
                    // typed letter. It is drawn before the field, so the cursor paints over it.
                    if (value.isEmpty() && hint != null) {
                        Text(text = hint, style = textStyle, color = MaterialTheme.colorScheme.onSecondaryContainer)
                    }
                    // BasicTextField needs innerTextField called once in the decoration box, or no
                    // editable text appears.
                    innerTextField()
                }
                trailingIcon?.invoke()
            }
        }
    )
}
