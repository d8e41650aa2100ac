/*
 * Drives the Swing settings page from the test thread and checks its validation, its persistence
 * and the effect of stored settings on generation. showSettingsAndClick opens the page on a
 * separate thread and finds its dialog by a known checkbox. It clicks through the event dispatch
 * thread, then watches for any second dialog until the page thread ends. The options XML under the
 * temporary root is both what the page stores and what the second test writes by hand.
 */
package com.cd.classdiagramgenerator

import com.cd.classdiagramgenerator.beans.PluginSettingsStateBean
import com.cd.classdiagramgenerator.plugin_settings.PluginSettings
import com.lowagie.text.pdf.PdfReader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import kotlin.concurrent.thread

class SettingsTest {
    @TempDir
    lateinit var root: File

    /**
     * Builds a depth-first list of every nested component, leaving out the container itself.
     */
    private fun Container.all(): List<Component> =
        components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), for a showing dialog that holds a
     * matching component, and throws if none appears.
     */
    private fun awaitDialog(holding: (Component) -> Boolean): JDialog {
        repeat(200) {
            Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing && it.all().any(holding) }
                ?.let { return it }
            Thread.sleep(50)
        }
        error("no such dialog")
    }

    private fun JDialog.button(text: String) = all().filterIsInstance<AbstractButton>().first { it.text == text }

    /**
     * Checkboxes and radio buttons are AbstractButtons, so this gives the text of every ticked
     * choice.
     */
    private fun JDialog.selected() = all().filterIsInstance<AbstractButton>().filter { it.isSelected }.map { it.text }

    /**
     * Shows the settings page through the start, clicks [clicks] and then OK; answers an error dialog, if one shows,
     * and cancels the page if it shows again. Gives the error and the choices selected on the page shown again.
     */
    private fun showSettingsAndClick(vararg clicks: String, before: (JDialog) -> Unit = {}): Pair<String?, List<String>?> {
        var error: String? = null
        var selectedAgain: List<String>? = null
        start(root, "") { ide ->
            val page = thread { ide.showSettings() }
            val dialog = awaitDialog { it is AbstractButton && it.text == "Generate class insights" }
            before(dialog)
            // invokeAndWait makes every click land before OK is queued. OK goes through
            // invokeLater because it may open a modal dialog, which would block a waiting call.
            SwingUtilities.invokeAndWait { clicks.forEach { dialog.button(it).doClick() } }
            SwingUtilities.invokeLater { dialog.button("OK").doClick() }
            while (page.isAlive) {
                // Any other showing dialog is either an error message, whose JOptionPane message
                // is a String, or the page shown again, whose message is not a String.
                Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing && it !== dialog }?.let { shown ->
                    val message = shown.all().filterIsInstance<JOptionPane>().single().message
                    if (message is String) {
                        error = message
                        SwingUtilities.invokeLater { shown.button("OK").doClick() }
                    } else {
                        selectedAgain = shown.selected()
                        SwingUtilities.invokeLater { shown.button("Cancel").doClick() }
                    }
                }
                // Joining with a timeout keeps the loop polling for dialogs rather than waiting on
                // the thread alone.
                page.join(100)
            }
        }
        return error to selectedAgain
    }

    @Test
    fun `the settings page shows the stored values, refuses no format, and applies and keeps a change`() {
        // Clicking PNG, SVG and PDF unticks them, leaving no format chosen; the lambda first
        // checks the defaults shown on the page.
        val (error, selectedAgain) = showSettingsAndClick("PNG", "SVG", "PDF") { dialog ->
            assertEquals(listOf("Generate class insights", "Dark Mode", "PNG", "SVG", "PDF"), dialog.selected())
        }
        assertEquals("Please select at least one file format (PDF, DOC, PNG, SVG).", error)
        // The page stays open with the user's choices.
        assertEquals(listOf("Generate class insights", "Dark Mode"), selectedAgain)
        val stored = root.resolve("options/ClassDiagramGeneratorSettings.xml")
        // The file still records PNG as saved, so the refused change never reached it.
        assertTrue("<option name=\"whetherSavePngFile\" value=\"true\" />" in stored.readText())

        // A valid change gives no error and no reshown page.
        assertEquals(null to null, showSettingsAndClick("Light Mode", "Generate class insights", "DOC", "PNG", "SVG"))
        var state: PluginSettingsStateBean? = null
        // A fresh start reads back the state, showing that the change was stored and not only
        // applied in memory.
        start(root, "") { state = PluginSettings.getInstance().state.copy() }
        assertEquals(PluginSettingsStateBean(false, false, false, false, true, true), state)
    }

    @Test
    fun `the stored settings drive the theme, the insights and which files are written`() {
        root.resolve("options/ClassDiagramGeneratorSettings.xml").apply { parentFile.mkdirs() }.writeText(
            """<application><component name="ClassDiagramGeneratorSettings">
                 <option name="darkModeEnabled" value="false" /><option name="generateClassInsights" value="false" />
                 <option name="whetherSaveDocFile" value="true" /><option name="whetherSavePngFile" value="false" />
                 <option name="whetherSaveSvgFile" value="false" /></component></application>"""
        )
        writeProject(root, "src/main/java/a/Lamp.java" to "package a;\npublic class Lamp { private boolean on; }")
        val saveDir = root.resolve("saved").apply { mkdirs() }
        // The PNG made for the PDF must not stay in the temporary directory, so names starting
        // with Lamp and ending in .png are compared before and after.
        val temporary = File(System.getProperty("java.io.tmpdir"))
        val temporaryPngs = { temporary.list()!!.filter { it.startsWith("Lamp") && it.endsWith(".png") }.toSet() }
        val before = temporaryPngs()
        val result = generate(root, saveDir, "src/main/java/a/Lamp.java")

        val folder = outputFolder(saveDir)
        // With PNG and SVG off and DOC on, only puml, pdf and docx are written.
        assertEquals(setOf("Lamp.puml", "Lamp.pdf", "Lamp.docx"), folder.list()!!.toSet())
        // With no PNG written, the editor opens the puml file instead.
        assertTrue("[editor] opened ${folder.resolve("Lamp.puml").path}" in result.output)
        val pdf = PdfReader(folder.resolve("Lamp.pdf").path)
        // With insights off, the PDF has only the diagram page, and light mode fills it with 1 1
        // 1, white.
        assertEquals(1, pdf.numberOfPages)
        assertTrue("1 1 1 rg\n0 0 595 842 re" in String(pdf.getPageContent(1)))
        // The diagram is still embedded as an image, although no PNG file is kept.
        assertTrue("/Subtype/Image" in String(folder.resolve("Lamp.pdf").readBytes(), Charsets.ISO_8859_1))
        assertEquals(before, temporaryPngs())
    }
}
