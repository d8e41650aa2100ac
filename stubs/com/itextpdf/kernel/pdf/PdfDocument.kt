// Replacement for iText's PDF document (iText is under the AGPL and not used here), rendering on OpenPDF:
// an A4 document with iText's 36 pt margins, opened on the first element added, firing START_PAGE on
// every new page before any content reaches it.
package com.itextpdf.kernel.pdf

import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.event.AbstractPdfDocumentEventHandler
import com.itextpdf.kernel.pdf.event.PdfDocumentEvent
import com.lowagie.text.pdf.PdfContentByte
import com.lowagie.text.pdf.PdfPageEventHelper
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

class PdfWriter(val file: File)

/** A page of the document; its canvas draws under the page's content. */
class PdfPage(val pageSize: PageSize, val contentUnder: PdfContentByte)

class PdfDocument(writer: PdfWriter) : Closeable {
    val defaultPageSize: PageSize = PageSize.A4
    val openPdfDocument = com.lowagie.text.Document(
        com.lowagie.text.Rectangle(defaultPageSize.width, defaultPageSize.height), 36f, 36f, 36f, 36f
    )
    private val openPdfWriter = com.lowagie.text.pdf.PdfWriter.getInstance(openPdfDocument, FileOutputStream(writer.file))
    private val handlers = mutableMapOf<String, MutableList<AbstractPdfDocumentEventHandler>>()

    var lastPage: PdfPage? = null
        private set

    init {
        openPdfWriter.pageEvent = object : PdfPageEventHelper() {
            override fun onStartPage(writer: com.lowagie.text.pdf.PdfWriter, document: com.lowagie.text.Document) {
                lastPage = PdfPage(defaultPageSize, writer.directContentUnder)
                handlers[PdfDocumentEvent.START_PAGE]?.forEach {
                    it.onEvent(PdfDocumentEvent(PdfDocumentEvent.START_PAGE, this@PdfDocument))
                }
            }
        }
    }

    fun addEventHandler(type: String, handler: AbstractPdfDocumentEventHandler) {
        handlers.getOrPut(type) { mutableListOf() } += handler
    }

    /** Opens the document before its first element. */
    fun openForContent(): com.lowagie.text.Document {
        if (!openPdfDocument.isOpen) openPdfDocument.open()
        return openPdfDocument
    }

    override fun close() {
        if (openPdfDocument.isOpen) openPdfDocument.close()
    }
}
