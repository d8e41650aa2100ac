// Stand-in for IntelliJ IDEA's file chooser (the kotlin-compiler jar lacks it): it asks on standard input;
// an empty line or the end of input cancels.
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import standin.StandInConsole
import java.io.File

class FileChooserDescriptor(
    val chooseFiles: Boolean,
    val chooseFolders: Boolean,
    val chooseJars: Boolean,
    val chooseJarsAsFiles: Boolean,
    val chooseJarContents: Boolean,
    val chooseMultiple: Boolean
) {
    var title: String = ""
    var description: String = ""
}

object FileChooser {
    @JvmStatic
    fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?): VirtualFile? {
        val answer = StandInConsole.ask("${descriptor.title} ${descriptor.description} (empty to cancel): ")
        if (answer.isNullOrBlank()) return null
        val file = LocalFileSystem.getInstance().findFileByPath(File(answer.trim()).absolutePath)
        if (file == null || (file.isDirectory && !descriptor.chooseFolders) || (!file.isDirectory && !descriptor.chooseFiles)) {
            println("Nothing chosen: ${answer.trim()} cannot be chosen here.")
            return null
        }
        return file
    }
}
