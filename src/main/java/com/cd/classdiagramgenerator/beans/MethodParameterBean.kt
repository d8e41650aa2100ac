/*
 * Pairs a parameter's name with its type text, both non-null strings, compared by value.
 */
package com.cd.classdiagramgenerator.beans

data class MethodParameterBean(val parameterName: String, val parameterType: String)
