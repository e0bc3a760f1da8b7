/*
 * Stand-in for Play services Vision's TextRecognizer (it needs Google Play services on a
 * device). It recognises the text for real by handing the frame's pixels to Tesseract (tess4j
 * with the system's tesseract-ocr and its English data); each text block is one paragraph.
 */
package com.google.android.gms.vision.text

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.vision.Frame
import net.sourceforge.tess4j.Tesseract
import java.awt.image.BufferedImage
import java.io.File

class TextRecognizer private constructor() {
    class Builder(context: Context) {
        fun build() = TextRecognizer()
    }

    private val dataPath = listOf("/usr/share/tesseract-ocr/5/tessdata", "/usr/share/tesseract-ocr/4.00/tessdata")
        .firstOrNull { File(it, "eng.traineddata").exists() }

    /** Whether Tesseract and its English data are installed. */
    val isOperational: Boolean get() = dataPath != null

    fun detect(frame: Frame): SparseArray<TextBlock> {
        val bitmap = frame.bitmap!!
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        val text = Tesseract().apply { setDatapath(dataPath); setLanguage("eng") }.doOCR(image)
        val blocks = SparseArray<TextBlock>()
        text.split(Regex("\\n\\s*\\n")).map { it.trim() }.filter { it.isNotEmpty() }
            .forEachIndexed { i, block -> blocks.put(i, TextBlock(block)) }
        return blocks
    }

    /** Frees the detector; here each detect makes its own Tesseract, so nothing is held. */
    fun release() {}
}

/** A block of recognised text. */
class TextBlock(val value: String)
