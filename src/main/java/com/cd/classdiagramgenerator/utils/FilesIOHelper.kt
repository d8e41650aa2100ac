/*
 * Saves a generated PlantUML class diagram and the files derived from it into a folder the user
 * picks, then opens the result and tells the user where it went. chooseSaveDirectory builds the
 * target path. saveFiles reads the plugin settings and passes the UML text to saveAllFiles.
 * saveAllFiles writes the .puml source, renders SVG and PNG from one SourceStringReader, and hands
 * the PNG to the PDF and DOCX generators. Saving runs on the calling thread, while opening the
 * editor tab and posting the notification are queued to the EDT with invokeLater.
 */
package com.cd.classdiagramgenerator.utils

import com.cd.classdiagramgenerator.beans.ClassInsightsBean
import com.cd.classdiagramgenerator.beans.PluginSettingsStateBean
import com.cd.classdiagramgenerator.insights_generator.DocGenerator
import com.cd.classdiagramgenerator.insights_generator.PdfGenerator
import com.cd.classdiagramgenerator.plugin_settings.PluginSettings
import com.cd.classdiagramgenerator.utils.FunctionHelper.getFormattedDate
import com.cd.classdiagramgenerator.utils.FunctionHelper.runSafely
import com.cd.classdiagramgenerator.utils.FunctionHelper.showNotificationOnEDT
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.executeOnPooledThread
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.getNotificationGroup
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.Desktop
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import net.sourceforge.plantuml.FileFormat
import net.sourceforge.plantuml.FileFormatOption
import net.sourceforge.plantuml.SourceStringReader

object FilesIOHelper {
    fun chooseSaveDirectory(fileName: String, project: Project): File? {
        // The descriptor accepts a single folder only, so files and jars cannot be selected.
        val descriptor = FileChooserDescriptor(false, true, false, false, false, false)

        descriptor.title = StringHelper.saveUmlDiagram()
        descriptor.description = StringHelper.selectADirectoryToSaveUmlDiagram()

        // Returns null when the chooser is cancelled. Otherwise the project name and a timestamp
        // are nested under the chosen folder: picking /home/u for project Demo with fileName Main
        // gives /home/u/ClassDiagramGenerator/Demo/Main-<date>. Nothing here creates that
        // directory.
        return FileChooser.chooseFile(descriptor, project, null)?.let { virtualFile ->
            File("${virtualFile.path}/ClassDiagramGenerator/${project.name}/$fileName-${getFormattedDate(System.currentTimeMillis())}")
        }
    }

    fun openFileInExplorer(project: Project, path: String) = runSafely({
        val file = File(path)

        // Both checks are needed, because Desktop can be supported yet lack the OPEN action.
        // Throwing sends the unsupported case to the same onError notification as an I/O failure.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
            Desktop.getDesktop().open(file)
        else
            throw UnsupportedOperationException(StringHelper.canNotOpenFileExplorerOnThisSystem())
    }, onError = {
        project.showNotificationOnEDT(
            StringHelper.unableToOpenFile(),
            StringHelper.anErrorOccurredWhileGeneratingClassDiagram()
        )
    })

    private fun openFileInEditor(project: Project, path: String) {
        // The path lookup runs off the UI thread, and openFile is posted back to the EDT. The file
        // was written through java.io, so the VFS is refreshed to see it. If the VFS returns null,
        // nothing opens and no notification is shown.
        ApplicationManager.getApplication().executeOnPooledThread {
            runSafely({
                val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(path)

                if (virtualFile != null) {
                    val fileEditorManager = FileEditorManager.getInstance(project)

                    ApplicationManager.getApplication().invokeLater {
                        fileEditorManager.openFile(virtualFile, true)
                    }
                }
            }, onError = {
                project.showNotificationOnEDT(
                    StringHelper.unableToOpenFile(),
                    StringHelper.openFileFromFileExplorer(path)
                )
            })
        }
    }

    fun Project.saveFiles(
        baseFileName: String, saveDir: File, uml: String, insights: List<ClassInsightsBean>
    ) {
        // Settings are read once and passed down, so every writer sees the same flags for this
        // save.
        val pluginSettingsState: PluginSettingsStateBean = PluginSettings.getInstance().state

        // All writing and rendering finish synchronously on the caller's thread before any UI work
        // is scheduled.
        val fileToOpen: File  = saveAllFiles(
            saveDir.path, baseFileName, uml, pluginSettingsState, insights
        )

        // Opening the editor and posting the notification touch the UI, so they are queued to the
        // EDT and run only after every file has been written.
        ApplicationManager.getApplication().invokeLater {
            openFileInEditor(this, fileToOpen.path)

            val notification = getNotificationGroup().createNotification(
                StringHelper.fileSavedSuccessfully(),
                StringHelper.umlDiagramSavedTo(saveDir.path),
                NotificationType.INFORMATION
            )

            notification.addAction(object : NotificationAction(StringHelper.openInFileExplorer()) {
                override fun actionPerformed(e: AnActionEvent, action: Notification) {
                    // Opens the save directory rather than the file, then expires the notification
                    // so its action cannot be used again.
                    openFileInExplorer(this@saveFiles, saveDir.path)
                    notification.expire()
                }
            })
            notification.notify(this)
        }
    }

    private fun saveAllFiles(
        saveDirPath: String,
        baseFileName: String,
        uml: String,
        pluginSettingsState: PluginSettingsStateBean,
        insights: List<ClassInsightsBean>
    ): File {
        val pumlFile = File(saveDirPath, "$baseFileName.puml")
        // The .puml is written outside runSafely, so a failure here escapes to the caller and
        // nothing else is rendered.
        FileWriter(pumlFile).use { it.write(uml) }
        // Which file opens follows a preference order: a kept PNG first, then the SVG, then the
        // .puml as fallback. For example, SVG on and PNG off opens the SVG, and both off opens the
        // .puml.
        var fileToOpen: File? = null

        runSafely({
            // A single reader serves both the SVG and the PNG render.
            val reader = SourceStringReader(uml)

            fileToOpen = saveSvgFile(reader, saveDirPath, baseFileName, pluginSettingsState)
            val (imageFile, isTemporary) = savePngFile(reader, saveDirPath, baseFileName, pluginSettingsState)

            if (!isTemporary) fileToOpen = imageFile

            // The theme is chosen from the dark mode flag and shared by the PDF and DOCX
            // generators.
            val theme : Theme = if (pluginSettingsState.isDarkModeEnabled) DarkTheme() else LightTheme()
            savePdFFile(saveDirPath, baseFileName, pluginSettingsState, insights, imageFile, theme)
            saveDocFile(saveDirPath, pluginSettingsState, baseFileName, insights, imageFile, theme)

            // Deletion must come after both generators, since each reads imageFile.
            if (isTemporary) imageFile.delete()
        })

        return fileToOpen ?: pumlFile
    }

    private fun saveSvgFile(
        reader: SourceStringReader,
        saveDirPath: String,
        baseFileName: String,
        pluginSettingsState: PluginSettingsStateBean
    ): File? {
        var svgFile: File? = null
        runSafely({
            // Returns null when SVG saving is off, which leaves the choice of file to open to the
            // PNG or the .puml.
            if (pluginSettingsState.whetherSaveSvgFile) {
                svgFile = File("$saveDirPath/$baseFileName.svg").apply {
                    FileOutputStream(this).use { out ->
                        reader.outputImage(out, FileFormatOption(FileFormat.SVG, false))
                    }
                }
            }
        })
        return svgFile
    }

    // The PNG is always rendered, as the PDF and DOC files embed it; it is kept only when enabled in the settings
    private fun savePngFile(
        reader: SourceStringReader,
        saveDirPath: String,
        baseFileName: String,
        pluginSettingsState: PluginSettingsStateBean
    ): Pair<File, Boolean> {
        // isTemporary tells saveAllFiles to delete the image after the PDF and DOCX are built and
        // never to choose it as the file to open.
        var isTemporary = true

        val pngFile = if (pluginSettingsState.whetherSavePngFile) {
            isTemporary = false
            File("$saveDirPath/$baseFileName.png")
        } else {
            File.createTempFile("$saveDirPath/$baseFileName", ".png")
        }

        FileOutputStream(pngFile).use { out ->
            reader.outputImage(out, FileFormatOption(FileFormat.PNG))
        }

        return pngFile to isTemporary
    }

    private fun savePdFFile(
        saveDirPath: String,
        baseFileName: String,
        pluginSettingsState: PluginSettingsStateBean,
        insights: List<ClassInsightsBean>,
        imageFile: File,
        theme: Theme,
    ) {
        runSafely({
            if (pluginSettingsState.whetherSavePdfFile) {
                val pdfFile = File(saveDirPath, "$baseFileName.pdf")
                // This flag decides whether the insights list is written into the PDF alongside
                // the diagram image.
                val whetherGenerateInsights = pluginSettingsState.generateClassInsights
                PdfGenerator(theme).generatePdf(pdfFile, insights, imageFile, whetherGenerateInsights)
            }
        })
    }

    /**
     * The parameter order differs from savePdFFile, with settings before the base name, so
     * positional calls must follow this order.
     */
    private fun saveDocFile(
        saveDirPath: String,
        pluginSettingsState: PluginSettingsStateBean,
        baseFileName: String,
        insights: List<ClassInsightsBean>,
        imageFile: File,
        theme: Theme,
    ) {
        runSafely({
            if (pluginSettingsState.whetherSaveDocFile) {
                val docFile = File(saveDirPath, "$baseFileName.docx")
                val whetherGenerateClassInsights = pluginSettingsState.generateClassInsights
                // Writes a .docx that embeds imageFile, including the insights only when
                // generateClassInsights is set.
                DocGenerator(theme).generateDoc(docFile, insights, imageFile, whetherGenerateClassInsights)
            }
        })
    }
}
