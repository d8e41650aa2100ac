/*
 * Describes one method or constructor: its access modifier, name, named and typed parameters,
 * nullable return type, comments, and static and constructor flags.
 */
package com.cd.classdiagramgenerator.beans

data class ClassInsightsMethodsBean(
    val accessModifier: String,
    val name: String,
    val parameterList: List<MethodParameterBean>,
    val returnType: String?,
    val commentsList: List<CommentBean>,
    val isStatic: Boolean,
    val isConstructor: Boolean
)
