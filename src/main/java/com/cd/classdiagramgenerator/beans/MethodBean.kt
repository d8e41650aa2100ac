/*
 * Holds a method with a one-character access modifier, a name, parameters as plain strings and a
 * nullable type.
 */
package com.cd.classdiagramgenerator.beans

class MethodBean(
    val accessModifier: Char,
    val name: String,
    val parameterList: List<String>,
    val type: String?
)
