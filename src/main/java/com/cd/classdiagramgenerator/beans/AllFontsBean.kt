package com.cd.classdiagramgenerator.beans

import com.itextpdf.kernel.font.PdfFont

/**
 * Represents a container for various fonts used in the PDF creation process.
 *
 * @property jbMonoRegular The regular JetBrains Mono font.
 * @property jbMonoRegularItalic The regular JetBrains Mono font in italic style.
 * @property jbMonoBold The bold JetBrains Mono font.
 * @property jbMonoBoldItalic The bold JetBrains Mono font in italic style.
 */
data class AllFontsBean(
    val jbMonoRegular: PdfFont,
    val jbMonoRegularItalic: PdfFont,
    val jbMonoBold: PdfFont,
    val jbMonoBoldItalic: PdfFont,
)
