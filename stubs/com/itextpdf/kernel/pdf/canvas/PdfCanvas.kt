// Replacement for iText's canvas (iText is under the AGPL and not used here): draws on the page's
// OpenPDF content under the page's text.
package com.itextpdf.kernel.pdf.canvas

import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.pdf.PdfPage

class PdfCanvas(page: PdfPage) {
    private val content = page.contentUnder

    fun setFillColor(color: Color): PdfCanvas = apply { content.setColorFill(color.toAwtColor()) }

    fun rectangle(x: Double, y: Double, width: Double, height: Double): PdfCanvas =
        apply { content.rectangle(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat()) }

    fun fill(): PdfCanvas = apply { content.fill() }
}
