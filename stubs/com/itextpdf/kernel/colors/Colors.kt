// Replacement for iText's colours (iText is under the AGPL and not used here): only the members the plugin
// calls. Components are kept as floats from 0 to 1, as iText keeps them.
package com.itextpdf.kernel.colors

abstract class Color(val colorValue: FloatArray) {
    /** The same colour for OpenPDF, which renders this replacement. */
    fun toAwtColor() = java.awt.Color(colorValue[0], colorValue[1], colorValue[2])
}

class DeviceRgb(r: Int, g: Int, b: Int) : Color(floatArrayOf(r / 255f, g / 255f, b / 255f))
