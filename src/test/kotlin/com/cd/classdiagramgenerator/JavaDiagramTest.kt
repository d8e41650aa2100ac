/*
 * Runs the generation on a small Java package and checks the PlantUML text, the formats written,
 * the file opened in the editor, the notification, folder recursion, and the cases where nothing
 * is written. writeShop lays out five Java sources covering an abstract class, an interface, an
 * enum, a record, an inner class, varargs and generic fields. It also adds a text file outside
 * src/main/java. Each test writes this project into its own temporary root before calling
 * generate.
 */
package com.cd.classdiagramgenerator

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class JavaDiagramTest {
    @TempDir
    lateinit var root: File

    /**
     * Shape's constructor parameter Color, Canvas's List<Shape> and Layer's return type Point
     * produce the field and parameter relations asserted below. notes.txt is there only to be
     * selected in the hidden-action case.
     */
    private fun writeShop() = writeProject(
        root,
        "src/main/java/shop/Shape.java" to """
            package shop;
            public abstract class Shape implements Drawable {
                protected Color color;
                private static final int MAX = 10;
                public Shape(Color color) { this.color = color; }
                public abstract double area();
                public static Shape largest(Shape... shapes) { return shapes[0]; }
            }""".trimIndent(),
        "src/main/java/shop/Drawable.java" to "package shop;\npublic interface Drawable { void draw(Canvas canvas); }",
        "src/main/java/shop/Color.java" to "package shop;\npublic enum Color { RED, GREEN }",
        "src/main/java/shop/Point.java" to "package shop;\npublic record Point(int x, int y) {}",
        "src/main/java/shop/Canvas.java" to """
            package shop;
            import java.util.List;
            import java.util.Map;
            public class Canvas {
                private List<Shape> shapes;
                Map<String, Point> anchors;
                public void add(Shape shape, Point... at) {}
                public class Layer { public Point origin() { return null; } }
            }""".trimIndent(),
        "docs/notes.txt" to "not a source",
    )

    @Test
    fun `two Java files give a diagram with kinds, members and relations in every default format`() {
        writeShop()
        val saveDir = root.resolve("saved").apply { mkdirs() }
        // With two files selected, the output names join the files' base names with an underscore,
        // and the folder name adds a suffix after a dash.
        val result = generate(root, saveDir, "src/main/java/shop/Shape.java", "src/main/java/shop/Canvas.java")

        val folder = outputFolder(saveDir)
        assertTrue(folder.name.startsWith("Shape_Canvas-"))
        // With no stored settings, the formats written are puml, svg, png and pdf, with no docx.
        assertEquals(setOf("puml", "svg", "png", "pdf"), folder.listFiles()!!.map { it.extension }.toSet())
        val uml = folder.resolve("Shape_Canvas.puml").readText()
        // With no build file, names are qualified by the source path starting at src, and
        // visibility shows as -, #, + and ~. Drawable, Color and Point are declared although their
        // files were not selected, because the two selected files refer to them. The inner class
        // is named src.main.java.shop.Layer, without its outer class, and is tied to Canvas by
        // +--.
        listOf(
            "Abstract src.main.java.shop.Shape {",
            "  - MAX : int",
            "  # color : Color",
            "  + Shape (color: Color)",
            "  + largest (shapes: varargs Shape) : Shape",
            "  + area() : double",
            "Interface src.main.java.shop.Drawable {",
            "Enum src.main.java.shop.Color {",
            "Class src.main.java.shop.Point << (R, #ff66cc) record >>{",
            "  - shapes : List<Shape>",
            "  ~ anchors : Map<String, Point>",
            "  + add (shape: Shape, at: varargs Point) : void",
            "src.main.java.shop.Shape ..|> src.main.java.shop.Drawable : implements",
            "src.main.java.shop.Shape --> src.main.java.shop.Color : has a field of",
            "src.main.java.shop.Canvas --> src.main.java.shop.Point : has a field of",
            "src.main.java.shop.Canvas --> src.main.java.shop.Shape : has param/return type of",
            "src.main.java.shop.Layer --> src.main.java.shop.Point : has param/return type of",
            "src.main.java.shop.Canvas +-- src.main.java.shop.Layer : has inner class",
        ).forEach { assertTrue(it in uml.lines(), "missing: $it") }
        // After saving, the editor opens the PNG.
        assertTrue("[editor] opened ${folder.resolve("Shape_Canvas.png").path}" in result.output)
        // A successful save gives exactly one notification, carrying one action.
        val saved = result.notifications.single()
        assertEquals("File saved successfully" to listOf("Open in File Explorer"), saved.title to saved.actions.map { it.text })
    }

    @Test
    fun `a folder is walked recursively, and an abstract class extending another draws the inheritance`() {
        writeShop()
        // Circle sits one folder deeper, under shop/round, so it is found only if the java folder
        // is walked recursively. Its extends clause names shop.Shape fully qualified.
        writeProject(root, "src/main/java/shop/round/Circle.java" to "package shop.round;\npublic class Circle extends shop.Shape { public Circle() { super(null); } public double area() { return 0; } }")
        val saveDir = root.resolve("saved").apply { mkdirs() }
        generate(root, saveDir, "src/main/java")

        // Selecting the java folder names the output java.puml, after the folder.
        val uml = outputFolder(saveDir).resolve("java.puml").readText()
        assertTrue("src.main.java.shop.round.Circle --|> src.main.java.shop.Shape : extends" in uml.lines())
        assertTrue("Class src.main.java.shop.round.Circle {" in uml.lines())
    }

    @Test
    fun `cancelling the folder chooser writes nothing, and a selection outside src main java hides the action`() {
        writeShop()
        // A null save folder answers the folder prompt with an empty line, which counts as
        // cancelling. There is no notification, no logged error and no ClassDiagramGenerator
        // folder.
        val cancelled = generate(root, null, "src/main/java/shop/Shape.java")
        assertTrue(cancelled.notifications.isEmpty() && cancelled.errors.isEmpty())
        assertFalse(root.resolve("ClassDiagramGenerator").exists())

        // notes.txt lies outside src/main/java, so the action is hidden and never asks where to
        // save.
        val hidden = generate(root, root, "docs/notes.txt")
        assertTrue("\"Generate Class Diagram\" does not show for this selection." in hidden.output)
        assertFalse("Save UML Diagram" in hidden.output)
        assertFalse(root.resolve("ClassDiagramGenerator").exists())
    }
}
