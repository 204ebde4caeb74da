/*
 * Run against a MediaMetadataRetriever, it stores the video duration in the shared LongRef. If no
 * cover file exists yet, it saves the sync frame closest to time zero as fileName.jpg under
 * videoCoverPath.
 */
package com.elmevik.uniapp.plugins

import android.media.MediaMetadataRetriever
import com.elmevik.uniapp.plugins.ezviz.EZUtil
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.text.toLongOrNull

/**
 * 查找本地视频时长和封面
 */
internal class LocalVideoCoverFunction constructor(
    private val duration: Ref.LongRef,
    private val coverFile: File,
    private val videoCoverPath: String,
    private val fileName: String
) : (MediaMetadataRetriever) -> Unit {
    override fun invoke(it: MediaMetadataRetriever) {
        val value = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // A missing or non-numeric duration is stored as 0.
        duration.element = value?.toLongOrNull() ?: 0
        if (!coverFile.exists()) EZUtil.saveBitmapToFile(it.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC), videoCoverPath, "$fileName.jpg")
    }
}
