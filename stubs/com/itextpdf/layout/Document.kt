// Replacement for iText's layout document (iText is under the AGPL and not used here): adds paragraphs,
// images and page breaks to the OpenPDF document behind the PdfDocument.
package com.itextpdf.layout

import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.ElementPropertyContainer
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.lowagie.text.Chunk
import com.lowagie.text.Font
import java.io.Closeable

class Document(val pdfDocument: PdfDocument) : ElementPropertyContainer<Document>(), Closeable {
    private val defaultFont by lazy { PdfFontFactory.createFont() }

    fun add(paragraph: Paragraph): Document = apply {
        val openPdfParagraph = com.lowagie.text.Paragraph()
        openPdfParagraph.setLeading(0f, 1.2f)
        paragraph.textAlignment?.let { openPdfParagraph.alignment = it.openPdfAlignment }
        openPdfParagraph.indentationLeft = paragraph.marginLeft
        openPdfParagraph.indentationRight = paragraph.marginRight
        for (text in paragraph.texts) {
            val textFont = text.font ?: paragraph.font ?: font ?: defaultFont
            val size = text.fontSize ?: paragraph.fontSize ?: fontSize ?: 12f
            val color = (text.fontColor ?: paragraph.fontColor ?: fontColor)?.toAwtColor() ?: java.awt.Color.BLACK
            openPdfParagraph.add(Chunk(text.text, Font(textFont.baseFont, size, Font.NORMAL, color)))
        }
        // An empty paragraph still takes one line, as a gap.
        if (paragraph.texts.all { it.text.isEmpty() }) openPdfParagraph.add(Chunk.NEWLINE)
        pdfDocument.openForContent().add(openPdfParagraph)
    }

    fun add(image: Image): Document = apply { pdfDocument.openForContent().add(image.openPdfImage) }

    fun add(areaBreak: AreaBreak): Document = apply { pdfDocument.openForContent().newPage() }

    override fun close() = pdfDocument.close()
}
