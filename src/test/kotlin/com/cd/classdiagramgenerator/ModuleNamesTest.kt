/*
 * Checks how class names are prefixed in a multi-module project. In a module with pom.xml, a
 * Gradle group or an Android namespace, that package prefix is replaced by the module's folder
 * name. A module without a build file keeps its full path from the module folder. Relations across
 * modules use the same rewritten names.
 */
package com.cd.classdiagramgenerator

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ModuleNamesTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `classes are named after their module's Maven, Gradle or Android package, else after their path`() {
        writeProject(
            root,
            "app/pom.xml" to "<project><modelVersion>4.0.0</modelVersion><groupId>com.acme</groupId><artifactId>app</artifactId></project>",
            "app/src/main/java/com/acme/Foo.java" to "package com.acme;\npublic class Foo { private com.acme.ui.Bar bar; private org.lib.Qux qux; }",
            "app/src/main/java/com/acme/ui/Bar.java" to "package com.acme.ui;\npublic class Bar {}",
            "lib/build.gradle.kts" to "plugins { java }\ngroup = \"org.lib\"",
            "lib/src/main/java/org/lib/Qux.java" to "package org.lib;\npublic class Qux {}",
            "droid/build.gradle" to "plugins { id 'com.android.library' }\nandroid {\n    namespace 'com.droid'\n}",
            "droid/src/main/java/com/droid/x/Baz.kt" to "package com.droid.x\nclass Baz { val qux: org.lib.Qux = org.lib.Qux() }",
            "plain/src/main/java/p/Plain.java" to "package p;\npublic class Plain { com.acme.Foo foo; }",
        )
        val saveDir = root.resolve("saved").apply { mkdirs() }
        // Four folders are selected, each with the base name java, hence java_java_java_java.
        generate(root, saveDir, "app/src/main/java", "lib/src/main/java", "droid/src/main/java", "plain/src/main/java")

        val uml = outputFolder(saveDir).resolve("java_java_java_java.puml").readText().lines()
        // Traced: com.acme.ui.Bar in app, whose groupId is com.acme, becomes app.ui.Bar.
        // com.droid.x.Baz under namespace com.droid becomes droid.x.Baz. p.Plain has no build file
        // and becomes plain.src.main.java.p.Plain.
        listOf(
            "Class app.Foo {",
            "Class app.ui.Bar {",
            "Class lib.Qux {",
            "Class droid.x.Baz {",
            "Class plain.src.main.java.p.Plain {",
            "app.Foo --> app.ui.Bar : has a field of",
            "app.Foo --> lib.Qux : has a field of",
            "droid.x.Baz --> lib.Qux : has a field of",
            "plain.src.main.java.p.Plain --> app.Foo : has a field of",
        ).forEach { assertTrue(it in uml, "missing: $it") }
    }
}
