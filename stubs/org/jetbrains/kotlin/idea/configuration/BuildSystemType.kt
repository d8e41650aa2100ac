// Stand-in for the Kotlin plugin's build-system detection: read from the module folder's build file.
package org.jetbrains.kotlin.idea.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import org.jetbrains.kotlin.idea.gradleCodeInsightCommon.KotlinGradleCodeInsightUtils

enum class BuildSystemType { Gradle, AndroidGradle, Maven }

fun getBuildSystemType(module: Module): BuildSystemType? {
    val moduleDir = ProjectUtil.guessModuleDir(module) ?: return null
    if (moduleDir.findChild("pom.xml") != null) return BuildSystemType.Maven
    val text = KotlinGradleCodeInsightUtils.getBuildScriptPsiFile(module)?.text ?: return null
    return if (Regex("""com\.android\.(application|library)""").containsMatchIn(text)) BuildSystemType.AndroidGradle
    else BuildSystemType.Gradle
}
