/*
 * Stand-in for the QR encoder of ZXing's Barcode Scanner app (not a published artifact). It
 * reads the encode type and data from the intent as the caller puts them (ENCODE_TYPE,
 * ENCODE_DATA, ENCODE_FORMAT) and hands on to ZXing core to draw the code.
 */
package com.google.zxing.client.android.encode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

class QRCodeEncoder(context: Context, private val intent: Intent, private val dimension: Int, useVCard: Boolean) {

    /** The code as a black-on-white bitmap; null for an unknown type or empty data. */
    fun encodeAsBitmap(): Bitmap? {
        val data = intent.getStringExtra("ENCODE_DATA")?.trim().orEmpty()
        if (data.isEmpty()) return null
        val contents = when (intent.getStringExtra("ENCODE_TYPE")) {
            "TEXT_TYPE" -> data
            "EMAIL_TYPE" -> "mailto:$data"
            "PHONE_TYPE" -> "tel:$data"
            "SMS_TYPE" -> "sms:$data"
            else -> return null
        }
        val format = BarcodeFormat.valueOf(intent.getStringExtra("ENCODE_FORMAT") ?: "QR_CODE")
        val matrix = MultiFormatWriter().encode(contents, format, dimension, dimension)
        val pixels = IntArray(matrix.width * matrix.height) {
            if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
