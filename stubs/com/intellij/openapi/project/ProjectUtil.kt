// Stand-in for IntelliJ IDEA's ProjectUtil (the kotlin-compiler jar lacks it).
package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.StandInModule
import com.intellij.openapi.vfs.VirtualFile

object ProjectUtil {
    @JvmStatic
    fun guessModuleDir(module: Module): VirtualFile? = (module as? StandInModule)?.moduleDir
}
