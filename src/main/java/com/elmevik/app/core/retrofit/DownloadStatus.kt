/*
 * Models the states a download can report: progress as current and total counts, a coded failure
 * with a message, the finished file, or a thrown error.
 */
package com.elmevik.app.core.retrofit

import java.io.File

sealed class DownloadStatus {

    data class OnProgress(val current: Long, val total: Long) : DownloadStatus()

    data class OnFailure(val code: Int, val msg: String) : DownloadStatus()

    data class OnSuccess(val file: File) : DownloadStatus()

    data class OnError(val error: Throwable) : DownloadStatus()
}
