package com.cd.classdiagramgenerator.insights_generator

import com.cd.classdiagramgenerator.ClassDiagramGeneratorAction
import com.cd.classdiagramgenerator.beans.AllFontsBean
import com.cd.classdiagramgenerator.beans.ClassInsightsBean
import com.cd.classdiagramgenerator.beans.ClassInsightsClassBean
import com.cd.classdiagramgenerator.beans.ClassInsightsFieldBean
import com.cd.classdiagramgenerator.beans.ClassInsightsMethodsBean
import com.cd.classdiagramgenerator.beans.CommentBean
import com.cd.classdiagramgenerator.enums.CommentTypeEnum
import com.cd.classdiagramgenerator.utils.Theme
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.kernel.pdf.event.AbstractPdfDocumentEvent
import com.itextpdf.kernel.pdf.event.AbstractPdfDocumentEventHandler
import com.itextpdf.kernel.pdf.event.PdfDocumentEvent
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Text
import com.itextpdf.layout.properties.AreaBreakType
import com.itextpdf.layout.properties.TextAlignment

import java.io.File
import kotlin.math.min

/**
 * Class responsible for generating a PDF containing the generated UML image and automatically
 * generated insights.
 *
 * This class uses the iText library for PDF creation and content manipulation. It employs theme-based
 * styling for various elements, such as fonts, colors, and backgrounds.
 *
 * Key Functionalities:
 * - Adds a UML image to the PDF.
 * - Optionally adds class insights (fields and methods) in a structured format.
 * - Applies a background color for pages based on the selected theme.
 * - Allows loading custom fonts for styling.
 *
 */
class PdfGenerator(private val theme: Theme) {

    /**
     * Load all fonts required for the text elements in the PDF. The fonts are used for regular text,
     * italic text, bold text, and bold-italic text.
     */
    private val allFonts: AllFontsBean by lazy {
        // Fonts are loaded on first use and then shared by every element. A load failure is
        // handled inside loadAllFonts and never escapes here.
        loadAllFonts()
    }

    /**
     * Custom event handler for page customization.
     * Adds a background color to each page based on the current theme.
     */
    private val pdfPageEvent = object : AbstractPdfDocumentEventHandler() {
        // Runs on START_PAGE, so the page being started is the document's last page. The fill is
        // drawn before any layout content reaches the page, so text and images stay on top of the
        // background.
        override fun onAcceptedEvent(event: AbstractPdfDocumentEvent?) {
            val pdfDoc = event?.document
            val page = pdfDoc?.lastPage
            val width = page?.pageSize?.width
            val height = page?.pageSize?.height

            if (page != null && width != null && height != null) {
                val canvas = PdfCanvas(page)
                canvas.setFillColor(theme.backgroundColor)
                canvas.rectangle(0.0, 0.0, width.toDouble(), height.toDouble())
                canvas.fill()
            }
        }
    }

    /**
     * Generates the PDF with the provided UML image and optional class insights.
     *
     * @param location The PDF where the generated PDF will be saved.
     * @param insights The list of class insights to include in the PDF.
     * @param imageFile The image file of the generated UML diagram to include in the PDF.
     * @param generateClassInsights Whether class insights should be included in the PDF.
     */
    fun generatePdf(location: File, insights: List<ClassInsightsBean>, imageFile: File, generateClassInsights: Boolean) {
        // The handler is registered before the Document exists and before anything is added, so
        // every page, including the first, gets the background. The `use` blocks close the
        // Document and then the PdfDocument, which finishes writing the file.
        PdfDocument(PdfWriter(location)).use { pdfDoc ->
            pdfDoc.addEventHandler(PdfDocumentEvent.START_PAGE, pdfPageEvent)
            Document(pdfDoc).use { document ->
                document
                    .setFontSize(12f)
                    .setFont(allFonts.jbMonoRegular)

                addGeneratedUmlImage(document, imageFile)

                if (generateClassInsights) {
                    addNewPage(document)
                    // Each insight starts on a fresh page, and the first one follows the image
                    // page. No break is added after the last insight, so no trailing blank page
                    // appears.
                    insights.forEachIndexed { index, insight ->
                        addInsights(document, insight)
                        if (index != insights.lastIndex) {
                            addNewPage(document)
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the generated UML image to the PDF document.
     *
     * @param document The PDF document to which the image will be added.
     * @param imageFile file of the UML diagram image.
     */
    private fun addGeneratedUmlImage(document: Document, imageFile: File) {
        // If the image file is missing, nothing is added and no error is raised.
        if (imageFile.exists()) {
            val resourcePath = imageFile.absolutePath
            val image = Image(ImageDataFactory.create(resourcePath))

            val pageHeight = document.pdfDocument?.defaultPageSize?.height
            val pageWidth = document.pdfDocument?.defaultPageSize?.width

            val originalImageWidth = image.imageWidth
            val originalImageHeight = image.imageHeight

            if (pageWidth != null && pageHeight != null) {
                val scaleX = pageWidth / originalImageWidth
                val scaleY = pageHeight / originalImageHeight

                // The scale is capped at 1, so a small diagram is never enlarged, only shrunk to
                // fit. Example: on a 595x842 page, a 1190x842 image gives scaleX 0.5 and scaleY
                // 1.0, so it is scaled by 0.5 to 595x421.
                val scalingFactor = min(scaleX, min(scaleY, 1f))

                image.scale(scalingFactor, scalingFactor)

                // With the 595x842 page and 595x421 image above, this gives centerX 0 and centerY
                // (842 - 421) / 2 = 210.5. PDF coordinates start at the bottom-left corner.
                val centerX = (pageWidth - image.imageScaledWidth) / 2
                val centerY = (pageHeight - image.imageScaledHeight) / 2
                // A fixed position places the image in absolute page coordinates and ignores the
                // document margins, so the image can use the whole page.
                image.setFixedPosition(centerX, centerY)
            }
            document.add(image)
        }
    }

    /**
     * Adds class insights (class name, fields, methods) to the PDF document.
     *
     * @param document The PDF document to which the insights will be added.
     * @param insights The class insights to add.
     */
    private fun addInsights(document: Document, insights: ClassInsightsBean) {
        // The order here gives the page the shape of a class body: heading, declaration with its
        // opening brace, fields, methods, then the closing brace.
        addClassHeading(document, insights.classDetails.name)
        addSpace(document)
        addClassDeclaration(document, insights.classDetails)
        addSpace(document)
        addFieldsInsights(document, insights.fieldsList)
        // The gap between the two groups is added only when both are non-empty, so an empty group
        // never leaves a doubled gap.
        if (insights.fieldsList.isNotEmpty() && insights.methodsList.isNotEmpty()) {
            addSpace(document)
        }
        addMethodInsights(document, insights.methodsList)
        addSpace(document)
        addClassClosingSignature(document)
    }

    /**
     * Adds the class heading (name) to the PDF document.
     *
     * @param document The PDF document to which the class heading will be added.
     * @param className The name of the class.
     */
    private fun addClassHeading(document: Document, className: String) {
        val classHeadingParagraph = Paragraph(className)
            .setTextAlignment(TextAlignment.CENTER)
            .setFontSize(16f)
            .setFontColor(theme.classNameColor)
            .setFont(allFonts.jbMonoBold)
        document.add(classHeadingParagraph)
    }

    /**
     * Adds class declaration details (comments, name, type, etc.) to the PDF document.
     *
     * @param document The PDF document to which the declaration details will be added.
     * @param classDetails The class details including comments, name, type, and access modifier.
     */
    private fun addClassDeclaration(document: Document, classDetails: ClassInsightsClassBean) {
        val classDeclarationParagraph = Paragraph()
        addComments(classDeclarationParagraph, classDetails.commentsList)
        addClassSignature(
            classDeclarationParagraph,
            classDetails.name,
            classDetails.type,
            classDetails.accessModifier
        )
        document.add(classDeclarationParagraph)
    }

    /**
     * Adds comments to the given paragraph.
     *
     * @param paragraph The paragraph where the comments will be added.
     * @param commentsList List of comments to be added.
     */
    private fun addComments(paragraph: Paragraph, commentsList: List<CommentBean>) {
        commentsList.forEach { comment ->
            val commentText = Text(comment.text + "\n")
            when (comment.type) {
                CommentTypeEnum.Document -> {
                    commentText
                        .setFontColor(theme.docCommentColor)
                        .setFont(allFonts.jbMonoRegularItalic)
                }

                CommentTypeEnum.Multiline -> {
                    commentText.setFontColor(theme.multiLineCommentColor)
                }

                CommentTypeEnum.SingleLine -> {
                    commentText.setFontColor(theme.singleLineCommentColor)
                }
            }
            paragraph.add(commentText)
        }
    }

    /**
     * Adds the class signature (name, type, access modifier) to the paragraph.
     *
     * @param paragraph The paragraph where the class signature will be added.
     * @param className The name of the class.
     * @param classType The type of the class (e.g., class, interface).
     * @param classAccessModifier The access modifier (e.g., public, private).
     */
    private fun addClassSignature(
        paragraph: Paragraph,
        className: String,
        classType: String,
        classAccessModifier: String
    ) {
        val classAccessModifierText =
            Text("$classAccessModifier ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)
        val classTypeText = Text("$classType ")
            .setFontColor(theme.classTypeColor)
            .setFont(allFonts.jbMonoBold)
        // Only the part after the last dot is shown. For example, "com.a.Foo" becomes "Foo", and a
        // name with no dot is kept whole. The heading uses the full name as given.
        val classNameText = Text("${className.substringAfterLast(".")} ")
            .setFontColor(theme.classNameColor)
            .setFont(allFonts.jbMonoBold)
        val openingCurlyBracketText = Text("{\n")
            .setFontColor(theme.bracketsColor)
            .setFont(allFonts.jbMonoBold)
        paragraph.add(classAccessModifierText)
        paragraph.add(classTypeText)
        paragraph.add(classNameText)
        paragraph.add(openingCurlyBracketText)
    }

    /**
     * Adds insights about fields to the PDF document.
     *
     * @param document The PDF document to which the fields insights will be added.
     * @param fieldsList The list of class fields with their details.
     */
    private fun addFieldsInsights(document: Document, fieldsList: List<ClassInsightsFieldBean>) {
        fieldsList.forEachIndexed { index, classFieldBean ->
            val fieldSignatureParagraph = Paragraph()
                .setMarginLeft(24f)
                .setMarginRight(24f)
            addComments(fieldSignatureParagraph, classFieldBean.commentsList)
            addFieldSignature(fieldSignatureParagraph, classFieldBean)
            document.add(fieldSignatureParagraph)
            // Gaps go only between entries, not after the last one. The caller adds its own
            // spacing afterwards.
            if (index != fieldsList.lastIndex) {
                addSpace(document)
            }
        }
    }

    /**
     * Adds the field signature (access modifier, name, type) to the paragraph.
     *
     * @param paragraph The paragraph where the field signature will be added.
     * @param classFieldBean The details of the class field.
     */
    private fun addFieldSignature(paragraph: Paragraph, classFieldBean: ClassInsightsFieldBean) {
        val classAccessModifierText =
            Text("${classFieldBean.accessModifier} ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)
        val fieldNameText = Text(classFieldBean.name).setFontColor(theme.variableNameColor)
        paragraph.add(classAccessModifierText)
        // Modifiers are emitted in a fixed order (access, static, final), followed by the name and
        // then the type.
        if (classFieldBean.isStatic) {
            val text = Text("static ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)
            paragraph.add(text)
        }
        if (classFieldBean.isFinal) {
            val text = Text("final ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)
            paragraph.add(text)
        }
        paragraph.add(fieldNameText)
        // A null type omits the colon as well, so the output never ends with a dangling ": ".
        classFieldBean.type?.let { type ->
            val colonText = Text(": ").setFontColor(theme.bracketsColor)
            val fieldTypeText = Text(type).setFontColor(theme.variableTypeColor)
            paragraph.add(colonText)
            paragraph.add(fieldTypeText)
        }
    }

    /**
     * Adds insights about methods to the PDF document.
     *
     * @param document The PDF document to which the method insights will be added.
     * @param methodsList The list of class methods with their details.
     */
    private fun addMethodInsights(
        document: Document,
        methodsList: List<ClassInsightsMethodsBean>
    ) {
        methodsList.forEachIndexed { index, classMethodBean ->
            val methodSignatureParagraph = Paragraph()
                .setMarginLeft(24f)
                .setMarginRight(24f)
            addComments(methodSignatureParagraph, classMethodBean.commentsList)
            addMethodSignature(methodSignatureParagraph, classMethodBean)
            document.add(methodSignatureParagraph)
            if (index != methodsList.lastIndex) {
                addSpace(document)
            }
        }
    }

    /**
     * Adds the method signature (access modifier, name, parameters, return type) to the paragraph.
     *
     * @param paragraph The paragraph where the method signature will be added.
     * @param classMethodBean The details of the class method.
     */
    private fun addMethodSignature(
        paragraph: Paragraph,
        classMethodBean: ClassInsightsMethodsBean
    ) {
        val classAccessModifierText =
            Text("${classMethodBean.accessModifier} ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)

        val methodNameText = Text(classMethodBean.name)
            .setFontColor(theme.functionNameColor)
            .setFont(allFonts.jbMonoBoldItalic)

        val openingBracket =
            Text("(")
                .setFontColor(theme.bracketsColor)

        paragraph.add(classAccessModifierText)
        if (classMethodBean.isStatic) {
            val text = Text("static ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)
            paragraph.add(text)
        }
        // "constructor" follows "static" when both flags are set, and both come before the method
        // name.
        if (classMethodBean.isConstructor) {
            val text = Text("constructor ")
                .setFontColor(theme.visibilityModifierColor)
                .setFont(allFonts.jbMonoBold)
            paragraph.add(text)
        }
        paragraph.add(methodNameText)
        paragraph.add(openingBracket)
        // An empty parameter list renders as "()". Otherwise, entries are separated by ", " with
        // none after the last, for example "(a: Int, b: String)".
        classMethodBean.parameterList.forEachIndexed { index, methodParameterBean ->
            val methodParameterNameText =
                Text(methodParameterBean.parameterName).setFontColor(theme.parameterNameColor)
            val methodParameterColonText =
                Text(": ").setFontColor(theme.bracketsColor)
            val methodParameterTypeText =
                Text(methodParameterBean.parameterType).setFontColor(theme.parameterTypeColor)
            paragraph.add(methodParameterNameText)
            paragraph.add(methodParameterColonText)
            paragraph.add(methodParameterTypeText)
            if (index != classMethodBean.parameterList.lastIndex) {
                val methodParameterCommaText =
                    Text(", ").setFontColor(theme.bracketsColor)
                paragraph.add(methodParameterCommaText)
            }
        }
        val closingBracketText =
            Text(")")
                .setFontColor(theme.bracketsColor)
        paragraph.add(closingBracketText)

        // A null return type omits the colon as well, leaving just the closing parenthesis.
        classMethodBean.returnType?.let { returnType ->
            val colonText = Text(": ").setFontColor(theme.bracketsColor)
            val typeText = Text(returnType)
                .setFontColor(theme.functionTypeColor)
                .setFont(allFonts.jbMonoBold)
            paragraph.add(colonText)
            paragraph.add(typeText)
        }
    }

    /**
     * Adds the closing signature of a class to the PDF document.
     *
     * @param document The PDF document to add the class closing signature to.
     */
    private fun addClassClosingSignature(document: Document) {
        // This is a separate paragraph, so the brace sits on its own line after the last member.
        val paragraph = Paragraph("}")
            .setFontColor(theme.bracketsColor)
            .setFont(allFonts.jbMonoBold)
        document.add(paragraph)
    }

    /**
     * Adds a new page to the PDF document.
     *
     * @param document The PDF document to add a new page to.
     */
    private fun addNewPage(document: Document) {
        document.add(AreaBreak(AreaBreakType.NEXT_PAGE))
    }

    /**
     * Adds a space (empty paragraph) in the PDF document.
     *
     * @param document The PDF document to add space to.
     */
    private fun addSpace(document: Document) {
        // An empty paragraph is used as a vertical gap between blocks.
        document.add(Paragraph(""))
    }

    /**
     * Loads all the fonts required for the pdf document.
     * If font loading fails, it falls back to the default PDF font.
     *
     * @return An instance of AllFontsBean containing all the loaded fonts.
     */
    private fun loadAllFonts(): AllFontsBean {
        // Any failure while loading fonts replaces all four variants with one default font. The
        // PDF is still produced, but bold and italic styling is lost.
        return try {
            // Load regular font
            val jbMonoRegular = loadFont(fontName = "fonts/jb_mono_regular.ttf")
            // Load regular italic font
            val jbMonoRegularItalic = loadFont(fontName = "fonts/jb_mono_regular_italic.ttf")
            // Load bold font
            val jbMonoBold = loadFont(fontName = "fonts/jb_mono_bold.ttf")
            // Load bold italic font
            val jbMonoBoldItalic = loadFont(fontName = "fonts/jb_mono_bold_italic.ttf")
            AllFontsBean(
                jbMonoRegular = jbMonoRegular,
                jbMonoRegularItalic = jbMonoRegularItalic,
                jbMonoBold = jbMonoBold,
                jbMonoBoldItalic = jbMonoBoldItalic
            )
        } catch (e: Exception) {
            // The error is logged and not rethrown, so PDF generation continues with the fallback
            // font.
            ClassDiagramGeneratorAction.pluginLogger.error(e)
            // Fallback to default font in case of failure
            val defaultPdfFont = PdfFontFactory.createFont()
            AllFontsBean(
                jbMonoRegular = defaultPdfFont,
                jbMonoRegularItalic = defaultPdfFont,
                jbMonoBold = defaultPdfFont,
                jbMonoBoldItalic = defaultPdfFont
            )
        }
    }

    /**
     * Loads a font from the given path.
     *
     * @param fontName The path to the font file.
     * @return An instance of PdfFont representing the loaded font.
     */
    private fun loadFont(fontName: String): PdfFont {
        // PREFER_EMBEDDED embeds the font program where possible, so the PDF looks the same on
        // machines without this font installed.
        return PdfFontFactory.createFont(
            fontName,
            PdfFontFactory.EmbeddingStrategy.PREFER_EMBEDDED
        )
    }

}
