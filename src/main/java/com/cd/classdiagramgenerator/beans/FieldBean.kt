/*
 * Holds a field with a one-character access modifier, a name and a nullable type; as a plain
 * class, it is compared by identity.
 */
package com.cd.classdiagramgenerator.beans

class FieldBean(
    val accessModifier: Char,
    val name:String,
    val type: String?
)
