/*
 * Downloads a URL into a local file and reports it as a cold Flow of DownloadStatus events. Each
 * collection creates the file if needed, enqueues a GET on a new OkHttpClient, and turns the
 * asynchronous callbacks into events: progress after each chunk, then success, an HTTP failure
 * with code and message, or an error.
 */
package com.elmevik.app.core.retrofit

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.slf4j.Logger

object OkDownload {

    /**
     * 使用OkHttp下载文件
     *
     */
    fun download(url: String, file: File, logger: Logger? = null): Flow<DownloadStatus> {
        // Declared outside the callback so the awaitClose block can close whichever streams
        // onResponse managed to open.
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        return callbackFlow {
            // An existing regular file is kept, but file.outputStream() later truncates it, so the
            // download overwrites it from byte zero.
            if (!file.exists() || !file.isFile) {
                file.createNewFile()
            }
            val request = Request.Builder().get().url(url).build()
            val okClient = OkHttpClient.Builder().build()
            logger?.debug("[OkDownload] GET $url")
            okClient.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    logger?.warn("[OkDownload] onFailure: ", e)
                    // The error is sent first; close(e) then makes the collector see the same
                    // exception thrown after the OnError event.
                    trySendBlocking(DownloadStatus.OnError(e))
                    close(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    logger?.debug("[OkDownload] onResponse: code=${response.code}, msg=${response.message}")
                    try {
                        if (response.isSuccessful) {
                            val body = response.body!!
                            // Is -1 when the server sends no length, so OnProgress may carry -1 as
                            // its total.
                            val contentLength = body.contentLength()
                            inputStream = body.byteStream()
                            outputStream = file.outputStream()
                            var totalBytesCopied = 0L
                            // Each read copies at most 8192 bytes; a 20000-byte body read in full
                            // chunks gives progress 8192, 16384, then 20000.
                            val byteArray = ByteArray(8 * 1024)
                            while (true) {
                                val bytes = inputStream!!.read(byteArray)
                                if (bytes == -1) {
                                    break
                                }
                                outputStream!!.write(byteArray, 0, bytes)
                                totalBytesCopied += bytes
                                logger?.trace("[OkDownload] onProgress: $totalBytesCopied/$contentLength")
                                // trySendBlocking blocks the OkHttp callback thread while the
                                // channel buffer is full, so progress events are not dropped for a
                                // slow collector.
                                trySendBlocking(DownloadStatus.OnProgress(totalBytesCopied, contentLength))
                            }
                            trySendBlocking(DownloadStatus.OnSuccess(file))
                        } else {
                            // A non-2xx status is reported as a value, not an exception, and the
                            // flow then completes normally through close() below.
                            trySendBlocking(DownloadStatus.OnFailure(response.code, response.message))
                            response.close()
                        }
                    } catch (e: IOException) {
                        // A read or write failing mid-copy ends the flow as onFailure does.
                        trySendBlocking(DownloadStatus.OnError(e))
                        close(e)
                        // Returning skips the plain close() so the flow ends with the exception
                        // instead of completing normally.
                        return
                    }
                    close()
                }
            })
            // Suspends the producer until a callback closes the channel or the collector cancels;
            // callbackFlow requires this call.
            awaitClose {
                logger?.debug("[OkDownload] onClose")
                inputStream?.close()
                outputStream?.close()
            }
        }.flowOn(Dispatchers.IO) // The producer (file creation and request setup) runs on the IO dispatcher
    }

}
