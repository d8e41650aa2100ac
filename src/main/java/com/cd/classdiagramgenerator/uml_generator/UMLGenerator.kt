package com.cd.classdiagramgenerator.uml_generator

import com.cd.classdiagramgenerator.ClassDiagramGeneratorAction
import com.cd.classdiagramgenerator.beans.PsiClassData
import com.cd.classdiagramgenerator.utils.FunctionHelper.isJavaFile
import com.cd.classdiagramgenerator.utils.FunctionHelper.isKotlinFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import java.util.LinkedHashMap
import java.util.LinkedHashSet

@Suppress("LoggingSimilarMessage")
class UMLGenerator(
    private val allClassesInsidePackageList: MutableList<PsiClassData>,
    private val project: Project
) {
    private val umlBuilder = StringBuilder()

    // Module information shared by the Java and Kotlin generators
    private val moduleInfoMap: MutableMap<String, String?> =
        LinkedHashMap()

    // Set to track all the class names that are part of the current UML generation
    private val allClassesRepresentedSet = LinkedHashSet<String>()

    /**
     * Created only on first use. Both generators share the same builder, map and set, so names
     * recorded by one are visible to the other.
     */
    private val javaUMLGenerator: JavaUMLGenerator by lazy {
        JavaUMLGenerator(
            umlBuilder = umlBuilder,
            allClassesInsidePackageList = allClassesInsidePackageList,
            moduleInfoMap = moduleInfoMap,
            allClassesRepresentedSet = allClassesRepresentedSet
        )
    }

    private val kotlinUMLGenerator: KotlinUMLGenerator by lazy {
        KotlinUMLGenerator(
            umlBuilder = umlBuilder,
            allClasses = allClassesInsidePackageList,
            moduleInfoMap = moduleInfoMap,
            allClassesRepresentedSet = allClassesRepresentedSet
        )
    }

    // Generate UML for all files
    @Throws(Exception::class)
    fun generateUmlForAllFiles(filesList: List<VirtualFile>): String {
        // START UML DIAGRAM
        umlBuilder.append("@startuml\n")
        // PlantUML directive that renders the diagram at 80% of its size.
        umlBuilder.append("scale 0.8\n")

        // Each entry may be a file or a directory; directories are walked recursively.
        for (file in filesList) {
            generateUML(file)
        }

        // Runs once, after every entry, over the whole class list, so relationships come after
        // all the class blocks they refer to.
        appendClassRelationships()

        // END UML DIAGRAM
        umlBuilder.append("@enduml")

        return umlBuilder.toString()
    }

    @Throws(Exception::class)
    private fun generateUML(file: VirtualFile) {
        // check if the file is a directory
        if (file.isDirectory)
            appendUmlForDirectory(file)
        else
            appendUmlForFile(file)
    }

    private fun appendClassRelationships() {
        for (psiClassData in allClassesInsidePackageList) {
            val psiClass = psiClassData.psiClass

            // Elements matching none of the three types add no relationships.
            if (psiClass is KtClass) {
                // CREATE UML FOR KOTLIN CLASS
                kotlinUMLGenerator.appendRelationshipsForClass(
                    representedClassName = psiClassData.representedClassName,
                    ktClass = psiClass,
                    parentClassName = psiClassData.parentClassName
                )
            } else if (psiClass is KtObjectDeclaration) {
                // CREATE UML FOR KOTLIN OBJECT DECLARATION
                kotlinUMLGenerator.appendRelationshipsForObjectClass(
                    representedClassName = psiClassData.representedClassName,
                    objectClass = psiClass,
                    parentClassName = psiClassData.parentClassName
                )
            } else if (psiClass is PsiClass) {
                // CREATE UML FOR JAVA CLASS
                javaUMLGenerator.appendRelationshipsForClass(
                    representedClassName = psiClassData.representedClassName,
                    psiClass = psiClass,
                    parentClassName = psiClassData.parentClassName
                )
            }
        }
    }

    // Recursive function to process all files in a directory
    @Throws(Exception::class)
    private fun appendUmlForDirectory(directory: VirtualFile) {
        // Visited in the order VirtualFile returns them, which sets the order of classes in the
        // output.
        val children = directory.children

        for (child in children)
            if (child.isDirectory)
                appendUmlForDirectory(child) // Recursive call for subdirectory
            else
                appendUmlForFile(child)
    }

    // This function will parse and process a single file
    @Throws(Exception::class)
    private fun appendUmlForFile(file: VirtualFile) {
        // Resolve the PSI for the virtual file
        val psiFile = PsiManager.getInstance(project).findFile(file)

        // A file without PSI is logged and skipped, so one bad file does not stop the diagram.
        if (psiFile != null) {
            // Check the type of file and handle accordingly
            when {
                // Java is tested before Kotlin; a file matching neither is only logged.
                file.isJavaFile() -> {
                    // For Java files, delegate the UML generation to JavaUMLGenerator
                    javaUMLGenerator.generateUML(psiFile)
                }

                // The cast assumes Kotlin files resolve to KtFile; otherwise ClassCastException
                // propagates out of generateUmlForAllFiles.
                file.isKotlinFile() -> {
                    // For Kotlin files, delegate the UML generation to KotlinUMLGenerator
                    kotlinUMLGenerator.generateUML(psiFile as KtFile)
                }

                else -> {
                    ClassDiagramGeneratorAction.pluginLogger.info(
                        "Invalid file found: " + (psiFile.containingFile?.virtualFile?.path ?: "Unknown File")
                    )
                }
            }
        } else
            ClassDiagramGeneratorAction.pluginLogger.info("Psi for the file ${file.name} not found , aborting uml generation for file")
    }
}
