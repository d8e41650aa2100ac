// Replacement for iText's image data (iText is under the AGPL and not used here): the image file's bytes.
package com.itextpdf.io.image

import java.io.File

class ImageData(val bytes: ByteArray)

object ImageDataFactory {
    @JvmStatic
    fun create(filename: String) = ImageData(File(filename).readBytes())
}
