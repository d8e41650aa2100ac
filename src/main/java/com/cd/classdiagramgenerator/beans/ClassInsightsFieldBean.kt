/*
 * Holds one field's access modifier, name, nullable type, comments, and final and static flags as
 * value-compared data.
 */
package com.cd.classdiagramgenerator.beans

data class ClassInsightsFieldBean(
    val accessModifier: String,
    val name: String,
    val type: String?,
    val commentsList: List<CommentBean>,
    val isFinal: Boolean,
    val isStatic: Boolean
)
