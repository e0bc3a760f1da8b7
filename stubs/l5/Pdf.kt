/*
 * Stand-ins for the PDF library that the app calls under obfuscated names (Document, PageSize,
 * Image, Phrase, DocumentException). Each hands on to OpenPDF (com.lowagie.text), keeping only
 * the members the app calls.
 */
package l5

import com.lowagie.text.Document
import com.lowagie.text.DocumentException
import com.lowagie.text.Element
import com.lowagie.text.Image
import com.lowagie.text.PageSize
import com.lowagie.text.Phrase
import com.lowagie.text.Rectangle

/** Document. */
class h_2 {
    @JvmField
    val document = Document()

    /** add */
    fun a(element: p_2) = wrap { document.add(element.image) }
    /** open */
    fun b() = document.open()
    /** newPage */
    fun c() = document.newPage()
    /** setPageSize */
    fun e(size: z_2) = document.setPageSize(size.rectangle)
    /** addAuthor */
    fun f(author: String) = document.addAuthor(author)
    /** addCreationDate */
    fun g() = document.addCreationDate()
    /** addCreator */
    fun h(creator: String) = document.addCreator(creator)
    fun close() = document.close()
}

/** PageSize: k is A4; N() and E() are its width and height. */
class z_2(@JvmField val rectangle: Rectangle) {
    fun N(): Float = rectangle.width
    fun E(): Float = rectangle.height

    companion object {
        @JvmField
        val k = z_2(PageSize.A4)
    }
}

/** Image. */
class p_2(@JvmField val image: Image) {
    /** scaleToFit */
    fun b1(width: Float, height: Float) = image.scaleToFit(width, height)
    /** getScaledWidth */
    fun B0(): Float = image.scaledWidth
    /** getScaledHeight */
    fun A0(): Float = image.scaledHeight
    /** setAbsolutePosition */
    fun c1(x: Float, y: Float) = image.setAbsolutePosition(x, y)

    companion object {
        /** getInstance from encoded image bytes */
        @JvmStatic
        fun u0(bytes: ByteArray): p_2 = wrap { p_2(Image.getInstance(bytes)) }
    }
}

/** Phrase. */
class B_2(text: String) {
    @JvmField
    val phrase = Phrase(text)
}

/** DocumentException. */
class i_2(cause: Exception) : Exception(cause.message, cause)

internal inline fun <T> wrap(block: () -> T): T =
    try {
        block()
    } catch (e: DocumentException) {
        throw i_2(e)
    }
