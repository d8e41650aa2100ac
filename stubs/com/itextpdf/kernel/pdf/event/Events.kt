// Replacement for iText's document events (iText is under the AGPL and not used here).
package com.itextpdf.kernel.pdf.event

import com.itextpdf.kernel.pdf.PdfDocument

abstract class AbstractPdfDocumentEvent(val type: String, val document: PdfDocument)

class PdfDocumentEvent(type: String, document: PdfDocument) : AbstractPdfDocumentEvent(type, document) {
    companion object {
        const val START_PAGE = "StartPdfPage"
    }
}

abstract class AbstractPdfDocumentEventHandler {
    fun onEvent(event: AbstractPdfDocumentEvent) = onAcceptedEvent(event)

    protected abstract fun onAcceptedEvent(event: AbstractPdfDocumentEvent?)
}
