// Stand-in for IntelliJ IDEA's module lookup (the kotlin-compiler jar lacks it): a module is the folder
// nearest above a file, within the project, that holds pom.xml or a Gradle build script.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.lang.reflect.Proxy

/** A module of the opened project; members the plugin does not call are unsupported. */
class StandInModule(val moduleDir: VirtualFile, private val project: Project) : Module by unsupportedModule() {
    override fun getName(): String = moduleDir.name

    override fun getProject(): Project = project
}

private fun unsupportedModule() = Proxy.newProxyInstance(Module::class.java.classLoader, arrayOf(Module::class.java)) { _, method, _ ->
    throw UnsupportedOperationException(method.name)
} as Module

object ModuleUtilCore {
    private val BUILD_FILES = listOf("pom.xml", "build.gradle.kts", "build.gradle")
    private val modules = mutableMapOf<String, Module>()

    @JvmStatic
    fun findModuleForFile(file: PsiFile): Module? {
        val projectPath = file.project.basePath ?: return null
        var dir = file.virtualFile?.parent
        while (dir != null && dir.path.startsWith(projectPath)) {
            val moduleDir: VirtualFile = dir
            if (BUILD_FILES.any { moduleDir.findChild(it) != null }) {
                return modules.getOrPut(moduleDir.path) { StandInModule(moduleDir, file.project) }
            }
            dir = dir.parent
        }
        return null
    }
}
