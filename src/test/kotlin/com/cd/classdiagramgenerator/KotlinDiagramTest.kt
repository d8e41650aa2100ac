/*
 * Checks diagrams built from Kotlin sources, both alone and mixed with Java. Kotlin kinds map to
 * PlantUML stereotypes with a letter and a colour, and constructor val parameters become fields.
 * Property types are inferred from initialisers, and relations resolve across the two languages.
 * kotlinLines holds the lines that both runs in the first test must produce, so a single-file and
 * a two-file selection are held to the same expectations. The second test checks that classes from
 * later selected files keep their members and that a relation is written only once.
 */
package com.cd.classdiagramgenerator

import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class KotlinDiagramTest {
    @TempDir
    lateinit var root: File

    /**
     * Models.kt covers a data class, a sealed class, a sealed interface, an interface, an enum, an
     * object, a nested class, a companion object and a vararg constructor parameter. Animal
     * extends Creature, which only the Java file declares.
     */
    private fun writeZoo() = writeProject(
        root,
        "src/main/java/zoo/Models.kt" to """
            package zoo

            data class Keeper(val name: String, val age: Int)

            sealed class Event {
                class Fed(val animal: Animal) : Event()
            }

            sealed interface Sound

            interface Feeder {
                fun feed(animal: Animal): Keeper
            }

            enum class Diet { MEAT, PLANTS }

            object Registry {
                fun register(animal: Animal): Int = 0
            }

            class Animal(name: String, val diet: Diet, vararg tags: String) : Creature(), Feeder {
                var legs = 4
                private val keeper: Keeper? = null

                override fun feed(animal: Animal): Keeper = Keeper("k", 1)

                companion object {
                    fun create(diet: Diet): Animal = Animal("a", diet)
                }
            }
        """.trimIndent(),
        "src/main/java/zoo/Creature.java" to "package zoo;\npublic class Creature { protected String id; }",
    )

    /**
     * legs has no declared type and shows as Int, taken from its initialiser 4. name is a plain
     * constructor parameter, so it appears in Animal's constructor but not as a field. The
     * companion object becomes a class named Companion with the object stereotype. The nullable
     * type Keeper? keeps its question mark.
     */
    private val kotlinLines = listOf(
        "Class src.main.java.zoo.Keeper << (D, #33cccc) data class >>{",
        "  + name : String",
        "Class src.main.java.zoo.Event << (S, #bf00ff) sealed class >>{",
        "Interface src.main.java.zoo.Sound << (S, #ff9900) sealed interface >>{",
        "Interface src.main.java.zoo.Feeder {",
        "Enum src.main.java.zoo.Diet {",
        "  + MEAT : Diet",
        "Class src.main.java.zoo.Registry << (O, #8cb3d9) object >>{",
        "  + register (animal: Animal) : Int",
        "Class src.main.java.zoo.Animal {",
        "  + diet : Diet",
        "  + legs : Int",
        "  - keeper : Keeper?",
        "  + Animal (name: String, tags: varargs String)",
        "  + feed (animal: Animal) : Keeper",
        "Class src.main.java.zoo.Companion << (O, #8cb3d9) object >>{",
        "src.main.java.zoo.Fed --|> src.main.java.zoo.Event : extends",
        "src.main.java.zoo.Event +-- src.main.java.zoo.Fed : has inner class",
        "src.main.java.zoo.Feeder --> src.main.java.zoo.Keeper : has param/return type of",
        "src.main.java.zoo.Animal --|> src.main.java.zoo.Creature : extends",
        "src.main.java.zoo.Animal ..|> src.main.java.zoo.Feeder : implements",
        "src.main.java.zoo.Animal --> src.main.java.zoo.Keeper : has a field of",
        "src.main.java.zoo.Animal --> src.main.java.zoo.Diet : has a field of",
        "src.main.java.zoo.Companion --> src.main.java.zoo.Diet : has param/return type of",
        "src.main.java.zoo.Animal +-- src.main.java.zoo.Companion : has companion object",
    )

    @Test
    fun `Kotlin files alone and mixed with Java give kinds, stereotypes, inferred types and resolved relations`() {
        writeZoo()
        val saveDir = root.resolve("saved").apply { mkdirs() }
        // Only Models.kt is selected, yet Creature must still appear because Animal extends it.
        val alone = generate(root, saveDir, "src/main/java/zoo/Models.kt")
        assertTrue(alone.errors.isEmpty())
        val aloneFolder = outputFolder(saveDir)
        val aloneUml = aloneFolder.resolve("Models.puml").readText().lines()
        kotlinLines.forEach { assertTrue(it in aloneUml, "missing: $it") }
        // The Java superclass is declared on its own line, as the relation needs it.
        assertTrue("Class src.main.java.zoo.Creature {" in aloneUml)
        // The SVG is searched for Syntax Error, which PlantUML renders in place of a diagram whose
        // source does not parse.
        assertFalse("Syntax Error" in aloneFolder.resolve("Models.svg").readText())
        // The insight pages start at page 2, after the diagram page.
        val insights = PdfReader(aloneFolder.resolve("Models.pdf").path).let { reader ->
            (2..reader.numberOfPages).joinToString("\n") { PdfTextExtractor(reader).getTextFromPage(it) }
        }.lines().map { it.trim() }
        // In the insights, the object's member register reads as static, and the constructor keeps
        // its vararg parameter as varargs String.
        listOf("public data class Keeper {", "public sealed interface Sound {", "public object Registry {", "public static register(animal: Animal): Int",
            "public legs: Int", "public constructor Animal(name: String, tags: varargs String)").forEach {
            assertTrue(it in insights, "missing in the PDF: $it")
        }

        // The first output folder is removed so that outputFolder finds only the one written by
        // the mixed run; with two folders present, single() would throw.
        aloneFolder.deleteRecursively()
        generate(root, saveDir, "src/main/java/zoo/Creature.java", "src/main/java/zoo/Models.kt")
        val mixedUml = outputFolder(saveDir).resolve("Creature_Models.puml").readText().lines()
        kotlinLines.forEach { assertTrue(it in mixedUml, "missing when mixed: $it") }
        // id comes from the Java source: # for protected, and the type String as written.
        assertTrue("  # id : String" in mixedUml)
        // Creature is declared once, although it is both a selected class and Animal's superclass.
        assertEquals(1, mixedUml.count { it.startsWith("Class src.main.java.zoo.Creature ") })
    }

    @Test
    fun `classes in later selected files keep their bodies and each relation is written once`() {
        // Order refers to Customer from the last file, and Customer extends Item from the middle
        // file, so relations must resolve forward across files.
        writeProject(
            root,
            "src/main/java/shop/Order.kt" to "package shop\ndata class Order(val id: Long) { var customer: Customer? = null }",
            "src/main/java/shop/Item.kt" to "package shop\nopen class Item { protected var stock: Int = 0 }",
            "src/main/java/shop/Customer.java" to "package shop;\npublic class Customer extends Item { private int age; }",
        )
        val saveDir = root.resolve("saved").apply { mkdirs() }
        generate(root, saveDir, "src/main/java/shop/Order.kt", "src/main/java/shop/Item.kt", "src/main/java/shop/Customer.java")

        val uml = outputFolder(saveDir).resolve("Order_Item_Customer.puml").readText().lines()
        listOf("  # stock : Int", "  - age : int", "src.main.java.shop.Customer --|> src.main.java.shop.Item : extends")
            .forEach { assertTrue(it in uml, "missing: $it") }
        // The property customer of type Customer? must give exactly one has a field of line.
        assertEquals(1, uml.count { it == "src.main.java.shop.Order --> src.main.java.shop.Customer : has a field of" })
    }
}
