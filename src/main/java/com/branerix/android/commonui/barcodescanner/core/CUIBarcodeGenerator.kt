package com.branerix.android.commonui.barcodescanner.core

import android.content.Context
import android.graphics.Bitmap
import android.util.Size

import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

/**
 * Draws barcodes as bitmaps. The encoding itself is done by ZXing.
 */
class CUIBarcodeGenerator {

    /**
     * Encodes [barcode] as a [barcodeFormat] symbol of the given [size] in the colours of
     * [configuration].
     *
     * @return the bitmap in [CUIResult.data], or the reason it could not be made in
     * [CUIResult.error] (for example empty text, text too long for the format, or a negative size).
     */
    @Suppress("UNUSED_PARAMETER")
    fun generateBarcode(context: Context,
                        barcode: String,
                        barcodeFormat: CUIBarcodeFormat,
                        size: Size,
                        configuration: CUIBarcodeGeneratorConfiguration = CUIBarcodeGeneratorConfiguration()): CUIResult<Bitmap> {
        val matrix = try {
            // UTF-8 so that text outside ISO-8859-1 (ZXing's default) survives the round trip.
            MultiFormatWriter().encode(barcode, barcodeFormat.toZXingFormat(), size.width, size.height,
                    mapOf(EncodeHintType.CHARACTER_SET to Charsets.UTF_8.name()))
        } catch (exception: WriterException) {
            return CUIResult(error = exception.localizedMessage ?: exception.toString())
        } catch (exception: IllegalArgumentException) {
            return CUIResult(error = exception.localizedMessage ?: exception.toString())
        }

        // The matrix has the requested size, or the symbol's own size when that is larger.
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix[x, y]) configuration.colorForeground else configuration.colorBackground
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return CUIResult(data = bitmap)
    }

    private fun CUIBarcodeFormat.toZXingFormat() = when (this) {
        CUIBarcodeFormat.QR_CODE -> BarcodeFormat.QR_CODE
    }
}
