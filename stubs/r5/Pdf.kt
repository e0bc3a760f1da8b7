/*
 * Stand-ins for the PDF library's writer classes that the app calls under obfuscated names
 * (PdfWriter, PdfPageEventHelper, PdfContentByte, ColumnText). Each hands on to OpenPDF
 * (com.lowagie.text.pdf), keeping only the members the app calls.
 */
package r5

import com.lowagie.text.Document
import com.lowagie.text.pdf.ColumnText
import com.lowagie.text.pdf.PdfContentByte
import com.lowagie.text.pdf.PdfPageEventHelper
import com.lowagie.text.pdf.PdfWriter
import java.io.OutputStream
import l5.B_2
import l5.h_2

/** PdfWriter. */
class g1_2 private constructor(private val writer: PdfWriter, private val doc: h_2) {
    /** setPageEvent: the helper's c() runs at the end of each page. */
    fun F0(event: O0_2) = writer.setPageEvent(object : PdfPageEventHelper() {
        override fun onEndPage(w: PdfWriter, d: Document) = event.c(this@g1_2, doc)
    })

    /** setEncryption(userPassword, ownerPassword, permissions, encryptionType) */
    fun E0(user: ByteArray, owner: ByteArray, permissions: Int, type: Int) =
        writer.setEncryption(user, owner, permissions, type)

    /** getDirectContent */
    fun W(): Q_2 = Q_2(writer.directContent)

    /** getPageNumber */
    fun i0(): Int = writer.pageNumber

    companion object {
        /** getInstance */
        @JvmStatic
        fun c0(doc: h_2, out: OutputStream): g1_2 = g1_2(PdfWriter.getInstance(doc.document, out), doc)
    }
}

/** PdfPageEventHelper: c() is onEndPage. */
open class O0_2 {
    open fun c(writer: g1_2, document: h_2) {}
}

/** PdfContentByte. */
class Q_2(@JvmField val content: PdfContentByte)

/** ColumnText. */
object l_2 {
    /** showTextAligned */
    @JvmStatic
    fun U(cb: Q_2, alignment: Int, phrase: B_2, x: Float, y: Float, rotation: Float) =
        ColumnText.showTextAligned(cb.content, alignment, phrase.phrase, x, y, rotation)
}
