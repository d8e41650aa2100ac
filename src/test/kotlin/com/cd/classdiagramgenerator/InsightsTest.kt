/*
 * Checks the class-insight output of a generation run on a two-file Java package. By default the
 * PDF gets a diagram page with no extractable text, followed by insight pages that list each
 * declaration's signature and comment. With DOC turned on in the stored settings, a docx carries
 * the picture and the same lines. generateBank writes the project, optionally stores a settings
 * XML, runs the generation into a fresh save folder and returns the single output folder, so each
 * test calls it once per temporary root. A third test drives DocGenerator directly to check that a
 * PNG's pHYs resolution sets the embedded picture's width.
 */
package com.cd.classdiagramgenerator

import com.cd.classdiagramgenerator.insights_generator.DocGenerator
import com.cd.classdiagramgenerator.utils.DarkTheme
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageTypeSpecifier
import javax.imageio.metadata.IIOMetadataNode

class InsightsTest {
    @TempDir
    lateinit var root: File

    /**
     * These are the insight lines both document tests expect, compared after trimming. Comments
     * keep their Java delimiters, fields read as name: type, a varargs parameter reads as varargs
     * Account, and the constructor is prefixed by constructor. A change to the signature format
     * must be mirrored here, as the PDF and docx tests both check every entry.
     */
    private val signatures = listOf(
        "/** An account of the bank. */",
        "public class Account {",
        "// the balance in cents",
        "private balance: long",
        "public static final LIMIT: int",
        "/* Opens an account. */",
        "public constructor Account(owner: String)",
        "public static merge(accounts: varargs Account): Account",
        "protected deposit(cents: long): void",
        "public interface Ledger {",
        "public record(account: Account): void",
    )

    private fun generateBank(settings: String? = null): File {
        writeProject(
            root,
            "src/main/java/bank/Account.java" to """
                package bank;
                /** An account of the bank. */
                public class Account {
                    // the balance in cents
                    private long balance;
                    public static final int LIMIT = 5;
                    /* Opens an account. */
                    public Account(String owner) {}
                    public static Account merge(Account... accounts) { return null; }
                    protected void deposit(long cents) {}
                }""".trimIndent(),
            "src/main/java/bank/Ledger.java" to "package bank;\npublic interface Ledger { void record(Account account); }",
        )
        // The settings file is written before generate runs, since the generation reads its
        // options from the configuration folder, which the start helper points at this root. The
        // options folder is created because the temporary root starts empty.
        settings?.let { root.resolve("options/ClassDiagramGeneratorSettings.xml").apply { parentFile.mkdirs() }.writeText(it) }
        val saveDir = root.resolve("saved").apply { mkdirs() }
        // Selecting the bank folder rather than single files names the outputs after the folder,
        // hence bank.pdf and bank.docx.
        generate(root, saveDir, "src/main/java/bank")
        return outputFolder(saveDir)
    }

    @Test
    fun `the PDF holds the diagram page, then one dark insight page per class in JetBrains Mono`() {
        val reader = PdfReader(generateBank().resolve("bank.pdf").path)

        // Two classes give three pages: the diagram page, then one insight page for Account and
        // one for Ledger.
        assertEquals(3, reader.numberOfPages)
        val extractor = PdfTextExtractor(reader)
        // The diagram page yields no text at all.
        assertEquals("", extractor.getTextFromPage(1).trim())
        // The insight pages are joined before being split into lines, so a signature may sit on
        // either page.
        val insightPages = (2..3).joinToString("\n") { extractor.getTextFromPage(it) }
        val lines = insightPages.lines().map { it.trim() }
        signatures.forEach { assertTrue(it in lines, "missing: $it") }
        (1..3).forEach { assertTrue("0.16863 0.16863 0.16863 rg\n0 0 595 842 re" in String(reader.getPageContent(it))) }
        // The font names are searched in the raw PDF bytes, read as ISO-8859-1 so that each byte
        // maps to one character. Each of the four JetBrains Mono styles must be embedded.
        val fonts = String(root.resolve("saved").walk().first { it.extension == "pdf" }.readBytes(), Charsets.ISO_8859_1)
        listOf("Regular", "Italic", "Bold", "BoldItalic").forEach { assertTrue("JetBrainsMono-$it" in fonts) }
    }

    @Test
    fun `with DOC chosen the docx holds the diagram and the same signatures on dark A4 pages`() {
        // Only DOC is switched on here; the other format options keep their defaults.
        val folder = generateBank(
            """<application><component name="ClassDiagramGeneratorSettings">
               <option name="whetherSaveDocFile" value="true" /></component></application>"""
        )

        // The background bytes 0x2B match the PDF pages' fill of 0.16863, since 43 / 255 ≈
        // 0.16863.
        XWPFDocument(folder.resolve("bank.docx").inputStream()).use { document ->
            assertEquals(listOf<Byte>(0x2B, 0x2B, 0x2B), (document.document.background.color as ByteArray).toList())
            // There is one picture, the diagram; the insights are text paragraphs.
            assertEquals(1, document.allPictures.size)
            // The page width is in twentieths of a point: 11900 / 20 = 595 pt, the same width as
            // the rectangle filled on the PDF pages.
            assertEquals(11900, document.document.body.sectPr.pgSz.w.toString().toInt())
            // Each paragraph is split into lines before trimming, so the check does not depend on
            // how lines are grouped into paragraphs.
            val lines = document.paragraphs.flatMap { it.text.lines() }.map { it.trim() }
            signatures.forEach { assertTrue(it in lines, "missing: $it") }
        }
    }

    @Test
    fun `a PNG's resolution in pixels per metre sizes the docx picture in inches`() {
        // A 480 px wide image at 192 DPI, stored as 7559 pixels per metre, is 2.5 in = 180 pt wide.
        val image = BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB)
        // The first PNG writer supplies default metadata, and a pHYs node is merged into it
        // through the native PNG metadata format, which carries the resolution together with its
        // unit.
        val writer = ImageIO.getImageWritersByFormatName("png").next()
        val metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null)
        metadata.mergeTree("javax_imageio_png_1.0", IIOMetadataNode("javax_imageio_png_1.0").apply {
            appendChild(IIOMetadataNode("pHYs").apply {
                setAttribute("pixelsPerUnitXAxis", "7559")
                setAttribute("pixelsPerUnitYAxis", "7559")
                setAttribute("unitSpecifier", "meter")
            })
        })
        val png = root.resolve("diagram.png")
        // Writing an IIOImage through the writer is what carries the custom metadata into the
        // file; ImageIO.write would use the default metadata.
        ImageIO.createImageOutputStream(png).use { writer.output = it; writer.write(IIOImage(image, null, metadata)) }

        // The docx is built straight from the PNG, without a generation run. The width check
        // allows 0.5 pt because 7559 pixels per metre is about 191.9995 DPI rather than exactly
        // 192, giving about 180.0005 pt.
        DocGenerator(DarkTheme()).generateDoc(root.resolve("diagram.docx"), emptyList(), png, false)
        XWPFDocument(root.resolve("diagram.docx").inputStream()).use { document ->
            assertEquals(180.0, document.paragraphs.first().runs.first().embeddedPictures.single().width, 0.5)
        }
    }
}
