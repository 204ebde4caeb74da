/*
 * Holds one media file's path and timestamp, plus an optional cover and duration.
 */
package com.elmevik.uniapp.plugins.ezviz.dto

data class FileInfoDTO(
    val filePath: String,
    val timeStamp: Long,
    val videoCover: String = "",
    val duration: Long = 0 // 时长
)
