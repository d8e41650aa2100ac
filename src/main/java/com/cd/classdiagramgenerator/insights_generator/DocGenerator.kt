/*
 * Builds a Word .docx file from a diagram image and, optionally, per-class insights, using Apache
 * POI for the document and a Theme for colors. generateDoc makes a new XWPFDocument and sets its
 * background, page size and margins. It then places the PNG scaled to fit an A4 page and, if
 * asked, lays out each class as a code-like listing: heading, comments, signature, fields, methods
 * and closing brace, with page breaks between classes. Text is split into many runs so each
 * fragment can take its own theme color, which colorToHex turns from iText RGB components into a
 * hex string. Nothing reaches disk until the whole document is built.
 */
package com.cd.classdiagramgenerator.insights_generator

import com.cd.classdiagramgenerator.beans.ClassInsightsBean
import com.cd.classdiagramgenerator.beans.ClassInsightsClassBean
import com.cd.classdiagramgenerator.beans.ClassInsightsFieldBean
import com.cd.classdiagramgenerator.beans.ClassInsightsMethodsBean
import com.cd.classdiagramgenerator.beans.CommentBean
import com.cd.classdiagramgenerator.beans.PageMarginsBean
import com.cd.classdiagramgenerator.enums.CommentTypeEnum
import com.cd.classdiagramgenerator.utils.Theme
import com.itextpdf.kernel.colors.Color
import java.awt.image.BufferedImage
import java.io.File
import java.math.BigInteger
import javax.imageio.ImageIO
import javax.imageio.ImageReader
import javax.imageio.metadata.IIOMetadata
import javax.imageio.metadata.IIOMetadataNode
import javax.imageio.stream.ImageInputStream
import org.apache.poi.util.Units
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph

/**
 * Holds only the theme; each generateDoc call builds its own XWPFDocument, so calls share no
 * document state.
 */
class DocGenerator(private val pluginTheme: Theme) {
    /**
     * Order matters: page settings come first, then the image, then the insights. With three
     * classes, page breaks come before class 1 and after classes 1 and 2, but none after class 3.
     */
    fun generateDoc(
        docFile: File,
        insights: List<ClassInsightsBean>,
        imageFile: File,
        generateClassInsights: Boolean
    ) {
        val document = XWPFDocument()
        addDocumentSettings(document)
        addGeneratedUmlImage(document, imageFile)
        if (generateClassInsights) {
            // This break moves the first class onto a new page after the image; it is added even
            // when insights is empty.
            addPageBreak(document)
            insights.forEachIndexed { index, it ->
                addInsights(document, it)
                if (index != insights.lastIndex)
                    addPageBreak(document)
            }
        }
        // outputStream replaces any existing file content, and use closes the stream once the
        // document is written.
        docFile.outputStream().use { out ->
            document.write(out)
        }
    }

    /**
     * A missing image file adds nothing: no paragraph, and no error.
     */
    private fun addGeneratedUmlImage(document: XWPFDocument, imageFile: File) {
        if (imageFile.exists()) {
            val paragraph = document.createParagraph()
            paragraph?.alignment = ParagraphAlignment.CENTER

            val run = paragraph?.createRun()

            // This stream is only consumed by addPicture; ImageIO.read and getPngDPI open the file
            // on their own, so they do not move its position.
            imageFile.inputStream().use { imageStream ->
                val bufferedImage: BufferedImage = ImageIO.read(imageFile)
                val imageName: String = imageFile.name

                // Taking image dpi to get real image size
                val dpi = getPngDPI(imageFile)
                // Pixels divided by DPI gives inches, as Double because dpi is Double; for example
                // 1920 by 960 pixels at 96 DPI is 20 by 10 inches.
                val imageWidthInches = (bufferedImage.width / dpi)
                val imageHeightInches = (bufferedImage.height / dpi)


                // Calculate the scale factor to fit within the page size
                val pageMargins = 0.56 // Page margin in inches
                // 8.27 - 1.12 gives 7.15 inches of usable width and 11.69 - 1.12 gives 10.57
                // inches of usable height; 0.56 inch is close to the 800-twip margins set in
                // getDefaultPageMargin.
                val pageWidthInches = 8.27 - (2 * pageMargins) // A4 width in inches (portrait)
                val pageHeightInches = 11.69 - (2 * pageMargins) // A4 height in inches (portrait)

                val scaleFactorWidth = pageWidthInches / imageWidthInches
                val scaleFactorHeight = pageHeightInches / imageHeightInches

                // Use the smaller scale factor to fit the image within the page dimensions, never enlarging it
                val scaleFactor = minOf(scaleFactorWidth, minOf(scaleFactorHeight, 1.0))
                // toInt truncates; 7.15 inches times 914400 EMU per inch gives 6537960.
                val scaledWidth = (imageWidthInches * scaleFactor * Units.EMU_PER_INCH).toInt() // Convert to EMUs
                val scaledHeight = (imageHeightInches * scaleFactor * Units.EMU_PER_INCH).toInt() // Convert to EMUs

                run?.addPicture(
                    imageStream,
                    XWPFDocument.PICTURE_TYPE_PNG,
                    imageName,
                    scaledWidth,
                    scaledHeight
                )
            }
        }
    }

    /**
     * Averages the pHYs chunk's X and Y pixels-per-metre values, as DPI. It returns 96.0 when the
     * chunk or either attribute is absent or the unit is unknown, and also on any exception, such
     * as no PNG reader or a non-PNG file.
     */
    private fun getPngDPI(imageFile: File): Double {
        return try {
            // next() throws when no PNG reader exists, and the catch below turns that into 96.0.
            val reader: ImageReader = ImageIO.getImageReadersByFormatName("png").next()
            val stream: ImageInputStream = ImageIO.createImageInputStream(imageFile)
            reader.setInput(stream)
            // The metadata is read whole, so the file is closed and the reader released at once.
            val metadata: IIOMetadata = try { reader.getImageMetadata(0) } finally { stream.close(); reader.dispose() }
            // The native PNG metadata tree is where the pHYs element and its attributes appear.
            val tree: IIOMetadataNode = metadata.getAsTree("javax_imageio_png_1.0") as IIOMetadataNode
            val pHYsAttributes = tree.getElementsByTagName("pHYs").item(0)?.attributes
            val horizontalPixelsPerUnit = pHYsAttributes?.getNamedItem("pixelsPerUnitXAxis")?.nodeValue?.toDouble()
            val verticalPixelsPerUnit = pHYsAttributes?.getNamedItem("pixelsPerUnitYAxis")?.nodeValue?.toDouble()
            // The values are pixels per metre; with an unknown unit they give only the aspect ratio.
            val isPerMetre = pHYsAttributes?.getNamedItem("unitSpecifier")?.nodeValue == "meter"
            // With 3780 pixels per metre on both axes the result is 3780 * 0.0254 = 96.01 DPI;
            // with 5906 it is about 150 DPI.
            if (horizontalPixelsPerUnit != null && verticalPixelsPerUnit != null && isPerMetre) {
                (horizontalPixelsPerUnit + verticalPixelsPerUnit) / 2 * 0.0254 // Average the horizontal and vertical values, in dots per inch (0.0254 m)
            } else {
                96.0 // Fallback to default DPI if not found in metadata
            }
        } catch (e: Exception) {
            96.0 // Fallback to default DPI if an exception occurs
        }
    }

    /**
     * Everything for one class goes onto the current page: a centered heading, one declaration
     * paragraph, one indented paragraph per field and per method, then the closing brace.
     */
    private fun addInsights(document: XWPFDocument, insightsBean: ClassInsightsBean) {
        addClassHeading(document, insightsBean.classDetails.name)
        addClassDeclaration(document, insightsBean.classDetails)
        addFieldsInsights(document, insightsBean.fieldsList)
        addMethodInsights(document, insightsBean.methodsList)
        addClassClosingSignature(document)
    }


    /**
     * The heading shows the name as given, while addClassSignature drops everything up to the last
     * dot.
     */
    private fun addClassHeading(document: XWPFDocument, className: String) {
        val heading = document.createParagraph()
        heading?.alignment = ParagraphAlignment.CENTER
        val run = heading.createRun()
        run?.setText(className)
        run?.fontSize = 16
        run?.setColor(colorToHex(pluginTheme.classNameColor))
        run?.isBold = true
    }

    private fun addClassDeclaration(document: XWPFDocument, classDetails: ClassInsightsClassBean) {
        val classDecParagraph = document.createParagraph()
        if (classDecParagraph != null) {
            // The leading break leaves an empty line between the heading and the comments or
            // signature.
            addBreak(classDecParagraph)
            addComments(classDecParagraph, classDetails.commentsList)
            addClassSignature(
                paragraph = classDecParagraph,
                name = classDetails.name,
                type = classDetails.type,
                accessModifier = classDetails.accessModifier
            )
        }
    }

    /**
     * Each comment gets its own run followed by a separate break run, so every comment sits on its
     * own line above the signature.
     */
    private fun addComments(paragraph: XWPFParagraph, commentsList: List<CommentBean>) {
        // An empty list adds no runs, so the signature starts the paragraph directly after any
        // breaks already in it.
        commentsList.forEach { comment ->
            var run = paragraph.createRun()
            run?.setText(comment.text)
            // Only single-line comments are italic; the other two types change only the color.
            when (comment.type) {
                CommentTypeEnum.SingleLine -> {
                    run?.setColor(colorToHex(pluginTheme.singleLineCommentColor)) // Set comment color
                    run?.isItalic = true
                }

                CommentTypeEnum.Multiline -> {
                    run?.setColor(colorToHex(pluginTheme.multiLineCommentColor)) // Set comment color
                }

                CommentTypeEnum.Document -> {
                    run?.setColor(colorToHex(pluginTheme.docCommentColor)) // Set comment color
                }
            }
            // The break sits in its own run after the text, so the next comment or the signature
            // starts on a new line.
            run = paragraph.createRun()
            run?.addBreak()
        }
    }

    /**
     * Writes four runs, "modifier type Name {", each bold; every word keeps a trailing space so
     * the runs do not run together.
     */
    private fun addClassSignature(
        paragraph: XWPFParagraph,
        name: String,
        type: String,
        accessModifier: String
    ) {
        var run = paragraph.createRun()
        run?.setText("$accessModifier ")
        run?.isBold = true
        run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))

        run = paragraph.createRun()
        run?.setText("$type ")
        run?.setColor(colorToHex(pluginTheme.classTypeColor))
        run?.isBold = true

        run = paragraph.createRun()
        // substringAfterLast returns the whole string when there is no dot: "com.a.Foo" gives
        // "Foo", and "Foo" stays "Foo".
        run?.setText("${name.substringAfterLast(".", name)} ")
        run?.setColor(colorToHex(pluginTheme.classNameColor))
        run?.isBold = true

        run = paragraph.createRun()
        run?.setText("{")
        run?.setColor(colorToHex(pluginTheme.bracketsColor))
        run?.isBold = true
        // The break after "{" ends the line inside the declaration paragraph.
        run?.addBreak()
    }

    private fun addFieldsInsights(
        document: XWPFDocument,
        fieldsList: List<ClassInsightsFieldBean>
    ) {
        fieldsList.forEach { field ->
            val paragraph = document.createParagraph()
            // 500 twips is 25 points, so fields are inset from both sides relative to the class
            // declaration and closing brace.
            paragraph?.indentationLeft = 500 // Set left indent for the field
            paragraph?.indentationRight = 500 // Set right indent for the field
            if (paragraph != null) {
                addComments(paragraph, field.commentsList)
                addFieldSignature(paragraph, field)
                // The trailing break leaves an empty line after each field's signature.
                addBreak(paragraph)
            }
        }
    }

    /**
     * Builds a line such as "private static final count: Int"; static and final use the modifier
     * color and appear only when their flags are set.
     */
    private fun addFieldSignature(
        paragraph: XWPFParagraph,
        field: ClassInsightsFieldBean
    ) {
        var run = paragraph.createRun()
        run?.setText("${field.accessModifier} ")
        run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))
        run?.isBold = true

        if (field.isStatic) {
            run = paragraph.createRun()
            run?.setText("static ")
            run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))
            run?.isBold = true

        }
        if (field.isFinal) {
            run = paragraph.createRun()
            run?.setText("final ")
            run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))
            run?.isBold = true

        }

        run = paragraph.createRun()
        run?.setText(field.name)
        run?.setColor(colorToHex(pluginTheme.variableNameColor))

        // With a null type only the name is written, with no colon.
        field.type?.let {
            run = paragraph.createRun()
            run?.setText(": $it")
            run?.setColor(colorToHex(pluginTheme.variableTypeColor))
        }
    }

    /**
     * Same layout as fields: one paragraph per method, indented 500 twips on each side, with
     * comments, then the signature, then a blank line.
     */
    private fun addMethodInsights(
        document: XWPFDocument,
        methodsList: List<ClassInsightsMethodsBean>
    ) {
        methodsList.forEach { method ->
            val paragraph = document.createParagraph()
            paragraph.indentationLeft = 500 // Set left indent for the method
            paragraph.indentationRight = 500 // Set right indent for the method
            addComments(paragraph, method.commentsList)
            addMethodSignature(paragraph, method)
            addBreak(paragraph)
        }
    }

    /**
     * Builds a line such as "public static add(a: Int, b: Int): Int"; the constructor keyword is
     * added after static when isConstructor is set.
     */
    private fun addMethodSignature(
        paragraph: XWPFParagraph,
        method: ClassInsightsMethodsBean
    ) {
        var run = paragraph.createRun()
        run?.setText("${method.accessModifier} ")
        run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))
        run?.isBold = true

        if (method.isStatic) {
            run = paragraph.createRun()
            run?.setText("static ")
            run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))
            run?.isBold = true
        }
        if (method.isConstructor) {
            run = paragraph.createRun()
            run?.setText("constructor ")
            run?.setColor(colorToHex(pluginTheme.visibilityModifierColor))
            run?.isBold = true
        }
        run = paragraph.createRun()
        run?.setText(method.name)
        run?.setColor(colorToHex(pluginTheme.functionNameColor))
        run?.isBold = true
        run?.isItalic = true

        run = paragraph.createRun()
        run?.setText("(")
        run?.setColor(colorToHex(pluginTheme.bracketsColor))

        // A comma separator is added only between parameters, so one parameter gives "(a: Int)"
        // and none gives "()".
        method.parameterList.forEachIndexed { index, parameter ->
            run = paragraph.createRun()
            run?.setText("${parameter.parameterName}: ${parameter.parameterType}")
            run?.setColor(colorToHex(pluginTheme.parameterNameColor))
            if (index != method.parameterList.lastIndex) {
                run = paragraph.createRun()
                run?.setText(", ")
                run?.setColor(colorToHex(pluginTheme.bracketsColor))
            }
        }
        run = paragraph.createRun()
        run?.setText(")")
        run?.setColor(colorToHex(pluginTheme.bracketsColor))

        // A null return type leaves the line ending at ")".
        method.returnType?.let {
            run = paragraph.createRun()
            run?.setText(": $it")
            run?.setColor(colorToHex(pluginTheme.functionTypeColor))
            run?.isBold = true
        }
    }

    /**
     * The brace goes in an unindented paragraph of its own, matching the declaration paragraph.
     */
    private fun addClassClosingSignature(document: XWPFDocument) {
        val paragraph = document.createParagraph()
        val run = paragraph?.createRun()
        run?.setText("}")
        run?.setColor(colorToHex(pluginTheme.bracketsColor))
        run?.isBold = true
    }

    /**
     * An existing background or section property is reused and a missing one is created; the page
     * width and height are set only when not already present.
     */
    private fun addDocumentSettings(document: XWPFDocument) {
        val background = if (document.document!=null && document.document.isSetBackground) document.document.background
        else document.document?.addNewBackground()
        background?.color = colorToHex(pluginTheme.backgroundColor)

        val sectionProperties = document.document?.body?.sectPr ?: document.document?.body?.addNewSectPr()

        val pageSize = sectionProperties?.pgSz ?: sectionProperties?.addNewPgSz()
        val pageMargins = sectionProperties?.pgMar ?: sectionProperties?.addNewPgMar()

        val(defaultPageWidth, defaultPageHeight) = getDefaultPageWidthHeight()
        val defaultPageMargins = getDefaultPageMargin()
        pageSize?.let {
            if (!it.isSetW) {
                pageSize.setW(defaultPageWidth)
            }
            if (!it.isSetH) {
                pageSize.setH(defaultPageHeight)
            }
        }
        pageMargins?.let {
            // Unlike page size, all four margins are always overwritten with the defaults.
            it.setTop(defaultPageMargins.top)
            it.setBottom(defaultPageMargins.bottom)
            it.setLeft(defaultPageMargins.left)
            it.setRight(defaultPageMargins.right)
        }
    }

    /**
     * 800 twips is 800 / 1440, about 0.56 inch, on every side.
     */
    private fun getDefaultPageMargin(): PageMarginsBean {
        return PageMarginsBean(
            top = BigInteger("800"),
            bottom = BigInteger("800"),
            left = BigInteger("800"),
            right = BigInteger("800")
        )
    }

    private fun getDefaultPageWidthHeight(): Pair<BigInteger, BigInteger> {
        // A4 page size in twentieths of a point
        val defaultWidthTwips = BigInteger("11900")
        // 11900 by 16840 twips is 595 by 842 points, about 8.26 by 11.69 inches.
        val defaultHeightTwips = BigInteger("16840")
        return Pair(defaultWidthTwips, defaultHeightTwips)
    }

    /**
     * isPageBreak makes this empty paragraph start on a new page, so whatever is added next
     * follows it on that page.
     */
    private fun addPageBreak(document: XWPFDocument) {
        val paragraph = document.createParagraph()
        paragraph?.isPageBreak = true
    }

    /**
     * A break run inside a paragraph is a line break, not a new paragraph.
     */
    private fun addBreak(paragraph: XWPFParagraph) {
        val run = paragraph.createRun()
        run?.addBreak()
    }

    /**
     * Converts iText's 0-to-1 RGB components to a six-digit hex string, so (1.0, 0.5, 0.0) gives
     * 255, 127, 0 and "FF7F00", since toInt truncates 127.5. Any color whose value array is null
     * or does not have exactly three components gives null.
     */
    private fun colorToHex(color: Color): String? {
        val rgbArray = color.colorValue
        var rgbString: String? = null
        if (rgbArray != null && rgbArray.size == 3) {
            val red = (rgbArray[0] * 255).toInt()
            val green = (rgbArray[1] * 255).toInt()
            val blue = (rgbArray[2] * 255).toInt()
            rgbString = String.format("%02X%02X%02X", red, green, blue)
        }
        return rgbString
    }
}
