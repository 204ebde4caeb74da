/*
 * Decodes QR codes with ZXing from camera YUV frames or Android bitmaps. Each public overload
 * wraps its input in a luminance source and passes it to the private decode. That method binarizes
 * the source and runs one shared reader, with hints limited to QR codes read as UTF-8. It returns
 * null when no code is found. The reader and hints are created lazily once and shared by every
 * call, and the reader is reset after each attempt.
 */
package com.elmevik.smarthome.page.qrcode

import android.graphics.Bitmap
import android.graphics.Rect
import com.elmevik.app.core.provider.LoggerProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.EnumMap
import java.util.EnumSet

object QrDecoder {

    /**
     * One reader instance serves every call, so the reset in the private decode keeps one
     * attempt's state out of the next.
     */
    private val mReader: Reader by lazy { QRCodeReader() }
    private val mHints: Map<DecodeHintType, Any> by lazy {
        val formats: EnumSet<BarcodeFormat> = EnumSet.of(BarcodeFormat.QR_CODE)
        val hints: MutableMap<DecodeHintType, Any> = EnumMap(
            DecodeHintType::class.java)
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8" // 设置二维码内容的编码
        hints[DecodeHintType.POSSIBLE_FORMATS] = formats
        hints
    }

    /**
     * The crop rect becomes an offset and size; for example, Rect(100, 200, 500, 600) reads a
     * 400x400 region starting at (100, 200). PlanarYUVLuminanceSource uses only the luminance
     * plane and rejects a region that falls outside dataWidth by dataHeight. The false argument
     * leaves the image unmirrored.
     */
    fun decode(yuvData: ByteArray, dataWidth: Int, dataHeight: Int, cropRect: Rect): Result? =
        decode(PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight,
            cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false))

    /**
     * With the default arguments, the whole frame is scanned.
     */
    fun decode(yuvData: ByteArray, dataWidth: Int, dataHeight: Int,
               left: Int = 0, top: Int = 0,
               width: Int = dataWidth, height: Int = dataHeight): Result? =
        decode(PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight,
            left, top, width, height, false))

    fun decode(bitmap: Bitmap): Result? {
        val width = bitmap.width
        val height = bitmap.height
        // Holds one ARGB int per pixel, read with a stride equal to the width.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return decode(RGBLuminanceSource(width, height, pixels))
    }

    private fun decode(source: LuminanceSource): Result? {
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        return try {
            mReader.decode(bitmap, mHints).also {
                LoggerProvider.provideLogger().trace("[zxing] decode: {}", it)
            }
        } catch (ignore: ReaderException) {
            null
        } finally {
            mReader.reset()
        }
    }

}
