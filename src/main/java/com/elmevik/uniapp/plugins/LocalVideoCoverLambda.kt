/*
 * Called with a MediaMetadataRetriever, it writes the video's duration into the shared LongRef,
 * using 0 when the value is missing or not a number. Only when the cover file is absent does it
 * save the sync frame nearest time 0 as fileName.jpg under videoCoverPath.
 */
package com.elmevik.uniapp.plugins

import android.media.MediaMetadataRetriever

import com.elmevik.uniapp.plugins.ezviz.EZUtil

import java.io.File

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

/**
 * 读取本地视频时长，封面图不存在时保存第一帧作为封面图
 */
class LocalVideoCoverLambda(
    private val duration: Ref.LongRef, private val coverFile: File, private val videoCoverPath: String, private val fileName: String
) : Function1<MediaMetadataRetriever, Unit> {
    override fun invoke(retriever: MediaMetadataRetriever) {
        //视频时长
        val durationTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        duration.element = durationTime?.toLongOrNull() ?: 0L

        //保存第一帧作为封面图
        if (!coverFile.exists()) {
            val bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            EZUtil.saveBitmapToFile(bitmap, videoCoverPath, "$fileName.jpg")
        }
    }
}
