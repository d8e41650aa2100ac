// Replacement for iText's fonts (iText is under the AGPL and not used here), over OpenPDF's BaseFont: a
// font program is read from a file or, failing that, from a classpath resource of the same path.
package com.itextpdf.kernel.font

import com.lowagie.text.pdf.BaseFont
import java.io.File
import java.io.IOException

class PdfFont(val baseFont: BaseFont)

object PdfFontFactory {
    enum class EmbeddingStrategy { PREFER_EMBEDDED }

    /** The default font, Helvetica. */
    @JvmStatic
    fun createFont(): PdfFont = PdfFont(BaseFont.createFont())

    @JvmStatic
    fun createFont(fontProgram: String, embeddingStrategy: EmbeddingStrategy): PdfFont {
        val file = File(fontProgram)
        val bytes = if (file.isFile) file.readBytes()
        else PdfFontFactory::class.java.classLoader.getResourceAsStream(fontProgram)?.use { it.readBytes() }
            ?: throw IOException("$fontProgram not found as file or resource")
        return PdfFont(BaseFont.createFont(fontProgram, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, bytes, null))
    }
}
