// Replacement for iText's layout elements (iText is under the AGPL and not used here): paragraphs of
// texts, each with its own font, size and colour or its container's, images and page breaks, rendered
// by layout/Document.kt on OpenPDF.
package com.itextpdf.layout.element

import com.itextpdf.io.image.ImageData
import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.layout.properties.AreaBreakType
import com.itextpdf.layout.properties.TextAlignment

/** Font, size and colour; what an element leaves unset it takes from its container. */
abstract class ElementPropertyContainer<T : ElementPropertyContainer<T>> {
    var font: PdfFont? = null
        private set
    var fontSize: Float? = null
        private set
    var fontColor: Color? = null
        private set

    @Suppress("UNCHECKED_CAST")
    private fun self() = this as T

    fun setFont(font: PdfFont): T = self().also { this.font = font }

    fun setFontSize(fontSize: Float): T = self().also { this.fontSize = fontSize }

    fun setFontColor(fontColor: Color): T = self().also { this.fontColor = fontColor }
}

class Text(val text: String) : ElementPropertyContainer<Text>()

class Paragraph() : ElementPropertyContainer<Paragraph>() {
    val texts = mutableListOf<Text>()
    var textAlignment: TextAlignment? = null
        private set
    var marginLeft = 0f
        private set
    var marginRight = 0f
        private set

    constructor(text: String) : this() {
        texts += Text(text)
    }

    fun add(text: Text): Paragraph = apply { texts += text }

    fun setTextAlignment(alignment: TextAlignment): Paragraph = apply { textAlignment = alignment }

    fun setMarginLeft(value: Float): Paragraph = apply { marginLeft = value }

    fun setMarginRight(value: Float): Paragraph = apply { marginRight = value }
}

class Image(data: ImageData) {
    val openPdfImage: com.lowagie.text.Image = com.lowagie.text.Image.getInstance(data.bytes)
    val imageWidth: Float = openPdfImage.width
    val imageHeight: Float = openPdfImage.height
    val imageScaledWidth: Float get() = openPdfImage.scaledWidth
    val imageScaledHeight: Float get() = openPdfImage.scaledHeight

    fun scale(horizontalScaling: Float, verticalScaling: Float): Image =
        apply { openPdfImage.scaleAbsolute(imageWidth * horizontalScaling, imageHeight * verticalScaling) }

    /** Absolute page coordinates from the bottom-left corner, outside the flow of the page. */
    fun setFixedPosition(left: Float, bottom: Float): Image = apply { openPdfImage.setAbsolutePosition(left, bottom) }
}

class AreaBreak(val type: AreaBreakType)
