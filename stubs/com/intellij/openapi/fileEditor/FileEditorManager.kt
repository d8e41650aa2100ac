// Stand-in for IntelliJ IDEA's editor manager (the kotlin-compiler jar lacks it): opening a file prints it.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManager private constructor(private val project: Project) {
    fun openFile(file: VirtualFile, focusEditor: Boolean) {
        println("[editor] opened ${file.path}")
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = FileEditorManager(project)
    }
}
