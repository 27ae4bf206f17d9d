/*
 * ZXing encodes the text into a bit matrix with a one-module margin. Each set bit becomes a black
 * pixel and each clear bit a white one.
 */
package de.peltetro.lookup.ui.reader.page_share

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws a link as a black-on-white QR code bitmap (ZXing's encoder).
 */
object QrCode {

    fun encode(text: String, width: Int, height: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.MARGIN to 1))
        // The pixels run row by row. In a matrix 3 wide, i = 7 is column 1, row 2.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        // The bitmap takes the matrix's size.
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
