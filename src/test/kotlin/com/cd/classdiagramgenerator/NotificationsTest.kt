/*
 * Checks the notifications around saving: the error shown when the output folder cannot be
 * created, and the Open in File Explorer action on the success notification.
 */
package com.cd.classdiagramgenerator

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class NotificationsTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `a save folder that cannot be made shows the error notification, logs it and writes nothing`() {
        writeProject(root, "src/main/java/a/Lamp.java" to "package a;\npublic class Lamp {}")
        val saveDir = root.resolve("saved").apply { mkdirs() }
        // A plain file where the ClassDiagramGenerator folder would go makes creating that folder
        // fail with Not a directory.
        saveDir.resolve("ClassDiagramGenerator").writeText("a plain file")

        val result = generate(root, saveDir, "src/main/java/a/Lamp.java")

        val error = result.notifications.single()
        assertEquals("UML Generation", error.groupId)
        assertEquals("Unable to generate Class Diagram" to "An error occurred while generating class diagram", error.title to error.content)
        assertTrue(result.errors.single().contains("Not a directory"))
        // Nothing besides that file is left in the save folder.
        assertEquals(listOf("ClassDiagramGenerator"), saveDir.list()!!.toList())
        assertTrue(saveDir.resolve("ClassDiagramGenerator").isFile)
    }

    @Test
    fun `Open in File Explorer opens the folder or says it cannot, and expires the notification`() {
        writeProject(root, "src/main/java/a/Lamp.java" to "package a;\npublic class Lamp {}")
        val saveDir = root.resolve("saved").apply { mkdirs() }

        // The extra answer 1 goes to the prompt after the save folder and runs the saved
        // notification's action.
        val result = generate(root, saveDir, "src/main/java/a/Lamp.java", moreAnswers = "1\n")

        val saved = result.notifications.first()
        assertTrue(saved.isExpired)
        val after = result.notifications.drop(1)
        // Either outcome passes, so the test holds whether or not the folder can be opened. A
        // failure adds one Unable to open file notification and one logged error, which the size
        // check below matches.
        assertTrue(after.isEmpty() || after.single().title == "Unable to open file", after.toString())
        assertEquals(after.size, result.errors.size)
    }
}
