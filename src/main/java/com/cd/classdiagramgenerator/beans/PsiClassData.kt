/*
 * Holds a class name, an untyped psiClass and nullable parent name.
 */
package com.cd.classdiagramgenerator.beans

data class PsiClassData(
    val representedClassName: String,
    val psiClass: Any,
    val parentClassName: String?
)
