/*
 * StringBuilder helpers that put the platform line separator before the text, not after it.
 */
package com.elmevik.app.core.extfunc

fun StringBuilder.newLine(): StringBuilder = append(System.lineSeparator())

fun StringBuilder.newLine(text: CharSequence): StringBuilder =
    append(System.lineSeparator()).append(text)
