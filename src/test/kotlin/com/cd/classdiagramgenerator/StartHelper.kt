package com.cd.classdiagramgenerator

import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import standin.StandInConsole
import standin.StandInIde
import standin.StandInLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** What one start printed, and the notifications and logged errors it added. */
class StartResult(val output: String, val notifications: List<Notification>, val errors: List<String>)

/** Runs the stand-in IDE's start in this JVM, as its main does, answering its prompts with [answers]. */
fun start(configDir: File, answers: String, body: (StandInIde) -> Unit): StartResult {
    System.setProperty("idea.config.path", configDir.path)
    StandInConsole.input = answers.reader().buffered()
    val shownBefore = NotificationGroupManager.getInstance().shown.size
    val errorsBefore = StandInLog.errors.size
    val buffer = ByteArrayOutputStream()
    val standardOutput = System.out
    System.setOut(PrintStream(buffer, true))
    try {
        val ide = StandInIde.open(configDir.resolve("project").takeIf { it.isDirectory })
        try {
            body(ide)
        } finally {
            ide.close()
        }
    } finally {
        System.setOut(standardOutput)
    }
    print(buffer)
    val shown = NotificationGroupManager.getInstance().shown
    return StartResult(buffer.toString(), shown.subList(shownBefore, shown.size).toList(),
        StandInLog.errors.subList(errorsBefore, StandInLog.errors.size).toList())
}

/** Runs "Generate Class Diagram" on [paths] of the project under [root]/project, saving under [saveDir]. */
fun generate(root: File, saveDir: File?, vararg paths: String, moreAnswers: String = ""): StartResult =
    start(root, "${saveDir?.path ?: ""}\n$moreAnswers") { it.runAction(paths.toList()) }

/** Writes the project's files, given as path to text, under [root]/project. */
fun writeProject(root: File, vararg files: Pair<String, String>) {
    files.forEach { (path, text) -> root.resolve("project/$path").apply { parentFile.mkdirs() }.writeText(text) }
}

/** The one folder the generation wrote under the save folder. */
fun outputFolder(saveDir: File): File =
    saveDir.resolve("ClassDiagramGenerator/project").listFiles()!!.single()
