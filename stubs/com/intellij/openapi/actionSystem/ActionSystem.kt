// Stand-in for IntelliJ IDEA's action system (the kotlin-compiler jar lacks it): only the members the
// plugin calls. The stand-in IDE (standin/StandInIde.kt) builds the event and calls update and actionPerformed.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

enum class ActionUpdateThread { EDT, BGT }

class DataKey<T>(val name: String)

object CommonDataKeys {
    @JvmField
    val VIRTUAL_FILE_ARRAY = DataKey<Array<VirtualFile>>("virtualFileArray")
}

class Presentation(var text: String = "") {
    var isEnabledAndVisible: Boolean = true
}

/** The context of one invocation: the project, the action's presentation and the selection's data. */
class AnActionEvent(val project: Project?, val presentation: Presentation, private val data: Map<DataKey<*>, Any?> = emptyMap()) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}

abstract class AnAction(text: String? = null) {
    val templatePresentation = Presentation(text ?: "")

    abstract fun actionPerformed(e: AnActionEvent)

    open fun update(e: AnActionEvent) {}

    open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
