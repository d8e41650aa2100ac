// Replacement for iText's layout properties (iText is under the AGPL and not used here).
package com.itextpdf.layout.properties

enum class TextAlignment(val openPdfAlignment: Int) {
    LEFT(com.lowagie.text.Element.ALIGN_LEFT),
    CENTER(com.lowagie.text.Element.ALIGN_CENTER),
    RIGHT(com.lowagie.text.Element.ALIGN_RIGHT)
}

enum class AreaBreakType { NEXT_PAGE }
