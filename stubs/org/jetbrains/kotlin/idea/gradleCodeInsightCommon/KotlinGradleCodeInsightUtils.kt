// Stand-in for the Kotlin plugin's Gradle helper: the module's build script as PSI (build.gradle.kts as a
// Kotlin file, build.gradle as plain text).
package org.jetbrains.kotlin.idea.gradleCodeInsightCommon

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

object KotlinGradleCodeInsightUtils {
    @JvmStatic
    fun getBuildScriptPsiFile(module: Module): PsiFile? {
        val moduleDir = ProjectUtil.guessModuleDir(module) ?: return null
        val buildScript = moduleDir.findChild("build.gradle.kts") ?: moduleDir.findChild("build.gradle") ?: return null
        return PsiManager.getInstance(module.project).findFile(buildScript)
    }
}
