/*
 * Supports a plugin action that builds class diagrams: it checks the selected files, posts
 * notifications, and gives each class a unique dotted name. For naming, the PsiClass overload of
 * getClassNameWithOriginFlag collects the class's path, the project base path and the class name,
 * then hands them to the PsiFile overload. That overload builds the name from the module folder
 * and the module package read from the Gradle or Maven build script. The two collections passed in
 * belong to the caller and change on every call: moduleInfoMap caches package names per module,
 * and allClassesRepresentedSet records names already emitted. Other helpers label the class kind,
 * read Kotlin class bodies and run actions with exception logging.
 */
package com.cd.classdiagramgenerator.utils

import com.cd.classdiagramgenerator.ClassDiagramGeneratorAction
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiModifier
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.configuration.BuildSystemType
import org.jetbrains.kotlin.idea.configuration.getBuildSystemType
import org.jetbrains.kotlin.idea.gradleCodeInsightCommon.KotlinGradleCodeInsightUtils
import org.jetbrains.kotlin.idea.refactoring.isInterfaceClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtProperty
import java.text.SimpleDateFormat
import java.util.Date

object FunctionHelper {

    /**
     * A new SimpleDateFormat is built on each call, using the default locale and time zone; the
     * default pattern gives day, month, two-digit year, then hours and minutes.
     */
    fun getFormattedDate(timeInMillis: Long, format: String = "dd MM yy HH:mm"): String {
        return SimpleDateFormat(format).format(Date(timeInMillis))
    }

    fun VirtualFile.isJavaFile() = this.fileType == JavaFileType.INSTANCE

    fun VirtualFile.isKotlinFile() = this.fileType == KotlinFileType.INSTANCE

    /**
     * A missing selection gives an empty list, and null entries in the array are dropped.
     */
    fun AnActionEvent.getVirtualFileList(): List<VirtualFile> =
        this.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)?.filterNotNull() ?: emptyList()

    /**
     * For a selection of A.kt and B.java the result is "A_B".
     */
    fun List<VirtualFile>.getCombinedName(): String =
        this.joinToString("_", transform = { it.nameWithoutExtension })

    fun Project.showNotificationOnEDT(
        title: String, content: String, notificationType: NotificationType = NotificationType.ERROR
    ) {
        // invokeLater queues the work on the event dispatch thread, so background threads can call
        // this; the notification shows after this function has returned.
        ApplicationManager.getApplication().invokeLater {
            showNotification(title, content, notificationType)
        }
    }

    private fun Project.showNotification(
        title: String, content: String, notificationType: NotificationType = NotificationType.ERROR
    ) {
        val notification = ClassDiagramGeneratorAction.umlGenerationNotificationGroup.createNotification(
            title, content, notificationType
        )
        notification.notify(this)
    }

    /**
     * Every entry must pass, so an empty list returns true; paths outside "src/main/java", such as
     * "src/main/kotlin", fail even for Kotlin files.
     */
    fun List<VirtualFile>.containsEligibleFiles(): Boolean = all {
        it.path.contains("src/main/java") && (it.isDirectory || it.isJavaFile() || it.isKotlinFile())
    }

    fun formatMethodParam(parameterName: String, parameterType: String): String = "$parameterName: $parameterType"

    /**
     * @param baseDirectoryPath project base directory.
     * @param classPath the file path of the class represented by this PsiClass.
     * @param className name of the class represented by this PsiClass.
     * @param moduleInfoMap module name Vs it's module package name.
     * @param allClassesRepresentedSet set containing representation of all the enums, classes and interfaces in
     * "package_name.class_name" format.
     *
     * @return A pair representing if the particular class has already been represented or not and it's name relative to
     * it's base directory in "package_name.class_name" format.
     */
    fun PsiFile.getClassNameWithOriginFlag(
        baseDirectoryPath: String,
        classPath: String,
        className: String,
        moduleInfoMap: MutableMap<String, String?>,
        allClassesRepresentedSet: MutableSet<String>,
    ): Pair<Boolean, String>? {
        val updatedClassName = if (classPath.contains(baseDirectoryPath)) {
            val classDirectoryPathRelativeToCurrentModule = classPath.replace(baseDirectoryPath, "")
            // With base "/proj" and class path "/proj/app/src/main/java/com/x/ui/Foo.kt", the
            // relative path trims to "app/src/…", so the module name is "app".
            val moduleName = classDirectoryPathRelativeToCurrentModule.trim('/').substringBefore("/")
            // A cached null counts as a miss for the elvis operator, so a module with no package
            // name reads its build script again on each call.
            val modulePackageName = moduleInfoMap[moduleName] ?: getModulePackageName()

            // Saves module's package name and it's corresponding module name, so that it may be used later when
            // representing classes belonging to this module.
            moduleInfoMap[moduleName] = modulePackageName

            if (modulePackageName != null) {
                // With modulePackageName "com/x", the text after it is "/ui/Foo.kt"; dropping the
                // file name and slashes gives "ui", and the result is "app.ui.Foo". If the package
                // text is absent, substringAfter returns the whole path.
                val classDirectoryPathRelativeToModulePackage =
                    classPath.substringAfter(modulePackageName).substringBeforeLast("/")
                        .trim('/').replace("/", ".")

                val updatedClassDirectoryPathRelativeToModulePackage =
                    getNameWithoutJarAar(classDirectoryPathRelativeToModulePackage)

                // A class that sits directly in the module package gives a blank directory, so the
                // name becomes "app.Foo" with no empty segment.
                if (classDirectoryPathRelativeToModulePackage.isBlank()) {
                    "$moduleName.$className"
                } else {
                    "$moduleName.$updatedClassDirectoryPathRelativeToModulePackage.$className"
                }
            } else {
                // With no package name, the whole folder path is used, e.g.
                // "app.src.main.java.com.x.ui.Foo".
                val classNameWithoutBaseDir =
                    classPath.replace(baseDirectoryPath, "").trim('/').substringBeforeLast("/")
                        .trim('/').replace("/", ".")

                val updatedClassNameWithoutBaseDir = getNameWithoutJarAar(classNameWithoutBaseDir)

                "$updatedClassNameWithoutBaseDir.$className"
            }
        } else if (isOutsideAppClassValidForRepresentation(classPath)) {
            // Classes outside the project base directory, such as library classes, keep only their
            // bare name.
            className
        } else {
            // A null name makes the method return null, so the caller skips the class.
            null
        }

        // On the first sighting the name is added and flagged false; each later call with the same
        // name gets true.
        return updatedClassName?.let { name ->
            val isAlreadyRepresented = if (allClassesRepresentedSet.contains(name)) {
                true
            } else {
                allClassesRepresentedSet.add(name)
                false
            }

            Pair(isAlreadyRepresented, name)
        }
    }

    /**
     * @return class name without prefix till the presence of ".jar" and ".aar"
     */
    private fun getNameWithoutJarAar(className: String): String {
        return if (className.contains(".jar")) {
            // For "cache.lib.jar.com.y", the text after ".jar" is ".com.y", and after its first
            // dot it becomes "com.y"; ".jar" is checked before ".aar".
            className.substringAfter(".jar").substringAfter(".")
        } else if (className.contains(".aar")) {
            className.substringAfter(".aar").substringAfter(".")
        } else {
            className
        }
    }

    /**
     * @param moduleInfoMap module name Vs it's module package name.
     * @param allClassesRepresentedSet set containing representation of all the enums, classes and interfaces in
     * "package_name.class_name" format.
     *
     * @return A pair representing if the particular class has already been represented or not and it's name relative to
     * it's base directory in "package_name.class_name" format.
     */
    fun PsiClass.getClassNameWithOriginFlag(
        moduleInfoMap: MutableMap<String, String?>, allClassesRepresentedSet: MutableSet<String>,
    ): Pair<Boolean, String>? {
        // If the path, the project base path or the class name is missing, the result is null, the
        // same as an unrepresented class.
        val classPath = this.containingFile?.virtualFile?.path ?: return null
        val baseDirectoryPath = this.project.basePath ?: return null
        val className = this.name ?: return null

        return this.containingFile?.getClassNameWithOriginFlag(
            baseDirectoryPath,
            classPath,
            className,
            moduleInfoMap,
            allClassesRepresentedSet
        )
    }

    fun PsiClass.getClassType(): String = when {
        // Java PSI also reports annotation types as interfaces, so this check must come first.
        this.isAnnotationType -> "Annotation"
        this.isInterface || this.isInterfaceClass() -> "Interface"
        this.isEnum -> "Enum"
        // Interfaces are implicitly abstract, so this branch comes after the interface check to
        // keep them labelled "Interface".
        this.hasModifierProperty(PsiModifier.ABSTRACT) -> "Abstract"
        else -> "Class"
    }

    private fun isOutsideAppClassValidForRepresentation(classPath: String): Boolean {
        // Matching is by substring: a path containing any of these entries, or "Android/Sdk", is
        // rejected, and any path with "androidx/collection" is rejected as well.
        val invalidPaths = listOf("java", "kotlin", "android/util", "android/os/Parcelable", "androidx/core/util")
        return !classPath.contains("androidx/collection") &&
                invalidPaths.none { classPath.contains(it) || classPath.contains("Android/Sdk") }
    }

    private fun PsiFile.getModulePackageName(): String? {
        // The result is null when the module, its build system or its build script cannot be
        // found, or when no pattern matches.
        val moduleDetails = ModuleUtilCore.findModuleForFile(this) ?: return null
        val buildSystemType = getBuildSystemType(moduleDetails) ?: return null
        return when (buildSystemType) {
            BuildSystemType.AndroidGradle -> {
                val gradleFile = KotlinGradleCodeInsightUtils.getBuildScriptPsiFile(moduleDetails) ?: return null
                val gradleFileText = gradleFile.text ?: return null
                // Picking the pattern by file type name lets build.gradle.kts use the Kotlin DSL
                // namespace pattern and build.gradle the Groovy one.
                val isKotlinGradleFile = gradleFile.fileType.name == "Kotlin"

                val namespaceRegex = when (isKotlinGradleFile) {
                    true -> Regex(RegexHelper.KOTLIN_DSL_NAMESPACE_REGEX)
                    else -> Regex(RegexHelper.GROOVY_NAMESPACE_REGEX)
                }
                val namespaceRegexMatchResult = namespaceRegex.find(gradleFileText)

                if (namespaceRegexMatchResult != null) {
                    // Group 1 holds the raw value: "com.x." is trimmed to "com.x" and becomes
                    // "com/x", so it matches the slash-separated class paths used by the caller.
                    val rawModulePackageName = namespaceRegexMatchResult.groupValues[1]
                    val updatedModulePackageName = rawModulePackageName.trim('.')
                    return updatedModulePackageName.replace('.', '/')
                }
                null
            }
            BuildSystemType.Gradle -> {
                val gradleFileText =
                    KotlinGradleCodeInsightUtils.getBuildScriptPsiFile(moduleDetails)?.text ?: return null
                // A non-Android Gradle module takes the package from the build script's group
                // setting.
                val groupRegexMatchResult = RegexHelper.groupRegex.find(gradleFileText)
                if (groupRegexMatchResult != null) {
                    val rawModulePackageName = groupRegexMatchResult.groupValues[1]
                    val updatedModulePackageName = rawModulePackageName.trim('.')
                    return updatedModulePackageName.replace('.', '/')
                }
                null
            }
            BuildSystemType.Maven -> {
                val moduleDir = ProjectUtil.guessModuleDir(moduleDetails) ?: return null
                val pomFile = moduleDir.findChild("pom.xml") ?: return null
                val pomFileText = VirtualFileUtil.readText(pomFile) ?: return null
                // The first groupId match in pom.xml is used.
                val groupIdRegexMatchResult = RegexHelper.groupIdRegex.find(pomFileText)
                if (groupIdRegexMatchResult != null) {
                    val rawModulePackageName = groupIdRegexMatchResult.groupValues[1]
                    val updatedModulePackageName = rawModulePackageName.trim('.')
                    return updatedModulePackageName.replace('.', '/')
                }
                null
            }

            else -> null
        }
    }

    fun PsiClass.getStereotype(): String {
        // Non-records get an empty string, so callers can append the result every time.
        if (this.isRecord) return "<< (R, #ff66cc) record >>"
        return ""
    }

    /**
     * A class or object declared without braces has no body, so it yields an empty list; the same
     * holds for properties below.
     */
    fun KtClassOrObject.getFunctions(): List<KtFunction> = this.body?.functions ?: emptyList()

    fun KtClassOrObject.getProperties(): List<KtProperty> = this.body?.properties ?: emptyList()

    /**
     * Only Exception is caught, so Errors still propagate. The failure is logged before
     * onError runs.
     */
    fun runSafely(action: () -> Unit, onError: (() -> Unit)? = null) {
        try {
            action()
        } catch (exception: Exception) {
            ClassDiagramGeneratorAction.pluginLogger.error(exception)
            // Any changes made by action before it threw are not undone.
            onError?.invoke()
        }
    }
}
