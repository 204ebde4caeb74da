/*
 * Saves bitmaps and video files into shared storage and reads them back through MediaStore. Below
 * Android Q it writes to public directories directly; at Q and above it inserts MediaStore rows
 * and streams data into the returned URI. A save returns an absolute file path on the old branch
 * but a content URI string on the new one, so callers must accept both forms. An empty string
 * means missing input or nothing saved. The query methods hand each matching row to a callback and
 * then close the cursor, and the metadata helper releases its retriever after the callback
 * returns.
 */
package com.elmevik.uniapp.plugins.ezviz

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object MediaStoreUtil {

    // 存储图片
    fun saveImageToPictures(
        context: Context,
        bitmap: Bitmap?,
        fileName: String,
        parentPath: String = ""
    ): String {
        var imageSavePath = ""
        // A null bitmap returns "" before any storage is touched.
        bitmap ?: return imageSavePath
        // RELATIVE_PATH exists only from Q, so older devices build a filesystem path instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // With parentPath "ezviz" this resolves to the Pictures directory plus "/ezviz/", and
            // mkdirs creates it if it is absent.
            val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/$parentPath/")
            val file = if (!directory.exists()) {
                directory.mkdirs()
                File(directory, fileName)
            } else {
                File(directory, fileName)
            }
            try {
                val fileOutputStream = FileOutputStream(file)
                // The bytes are always JPEG at quality 100, whatever extension fileName carries.
                val isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                // The scan runs even when compress returned false; only the returned path depends
                // on success.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(file.absolutePath),
                    null,
                    null
                )
                if (isSuccess) {
                    imageSavePath = file.absolutePath
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            // A null resolver or a null insert result ends the call with "".
            val insert = context.contentResolver?.run {
                // The suffix is the text after the last dot, so "snap.png" gives MIME "image/png".
                // With no dot, lastIndexOf gives -1, so the whole name becomes the suffix.
                val suffix = fileName.substring(fileName.lastIndexOf(".") + 1)
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/$suffix")
                    // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the
                    // division on the first only.
                    put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                    put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
                    put(MediaStore.MediaColumns.RELATIVE_PATH,
                        "${Environment.DIRECTORY_PICTURES}/${parentPath}/")
                }
                insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
            } ?: return imageSavePath
            try {
                // A null output stream or a failed compress leaves "" through orEmpty; success
                // yields the content URI string.
                imageSavePath = insert.let { uri ->
                    context.contentResolver.openOutputStream(uri)?.let { outputStream ->
                        val isSuccess =
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                        outputStream.close()
                        if (isSuccess) uri.toString() else ""
                    }
                }.orEmpty()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return imageSavePath
    }

    /**
     * The LIKE pattern is a substring match, so relativePath "ezviz" also matches a folder named
     * "myezviz2". The block receives the same cursor, already moved to each row in turn.
     */
    fun getPhotoAlbumImage(context: Context, relativePath: String, block: (cursor: Cursor) -> Unit) {
        // 1.加载所有图片
        val contentResolver = context.contentResolver
        // 2.查询所有图片
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?",
            arrayOf("%${relativePath}%"),
            null
        )
        // 3.遍历获取所有图片
        cursor?.apply {
            // The block should only read columns; moving the cursor itself would skip rows.
            while (moveToNext()) {
                block(this)
            }
        }?.also {
            it.close()
        }
    }

    // 存储视频
    fun saveVideoToMovies(
        context: Context,
        oldPath: String,
        parentPath: String = "",
        deleteSourceFile: Boolean = false
    ): String {
        var result = ""
        // A blank path, a missing file or a zero-length file all return "" without copying.
        if (oldPath.isBlank()) return ""
        val oldFile = File(oldPath)

        // 旧文件不存在或大小为0
        if (!oldFile.exists() || oldFile.length() <= 0) return ""

        // The old branch copies into the DCIM root, ignores parentPath and overwrites a file of
        // the same name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val moviesPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
            val newFile = File(moviesPath, oldFile.name)
            val copyFileTo = oldFile.copyTo(newFile, true)
            // The source is removed only when the caller asked and after copyTo has returned.
            if (deleteSourceFile && copyFileTo.path.isNotBlank()) oldFile.delete()
            result = copyFileTo.path
        } else {
            val fileSuffix = oldFile.name.substring(oldFile.name.lastIndexOf(".") + 1)
            // 参数
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, oldFile.name) // 名字
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/$fileSuffix") // MediaType
            contentValues.put(
                MediaStore.Video.Media.RELATIVE_PATH,
                "${Environment.DIRECTORY_MOVIES}/${parentPath}/"
            )

            // 生成路径
            val contentResolver = context.contentResolver
            // A null URI means nothing is written and the result is "".
            val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
            uri?.let {
                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    oldFile.inputStream().use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            }
            // Deletion depends only on the insert succeeding, not on the output stream having
            // opened.
            if (deleteSourceFile && uri != null) oldFile.delete()
            result = uri?.toString().orEmpty()
        }
        return result
    }

    /**
     * Uses the same substring match and cursor handling as the image query, but on the video
     * collection.
     */
    fun getPhotoAlbumVideo(context: Context, relativePath: String, block: (cursor: Cursor) -> Unit) {
        // 1.加载所有视频
        val contentResolver = context.contentResolver
        // 2.查询所有视频
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            null,
            "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?",
            arrayOf("%${relativePath}%"),
            null
        )
        // 3.遍历获取所有视频
        cursor?.apply {
            while (moveToNext()) {
                block(this)
            }
        }?.also {
            it.close()
        }
    }

    /**  获取媒体 Meta，失败时返回 null **/
    fun getMediaMetadataRetriever(mediaPath: String, callback: ((MediaMetadataRetriever) -> Unit)): Unit? {
        // The retriever is released in finally on every path. The method returns Unit on success
        // and null when setDataSource or the callback throws.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(mediaPath)
            callback(retriever)
        } catch (_: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
