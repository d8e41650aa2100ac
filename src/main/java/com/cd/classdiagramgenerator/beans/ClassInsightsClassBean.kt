package com.cd.classdiagramgenerator.beans

/**
 * Represents the details of a class, including its access modifier, type, name, and associated comments.
 *
 * @property accessModifier The access modifier of the class (e.g., public, private, protected).
 * @property type The type of the class (e.g., class, interface, enum).
 * @property name The name of the class.
 * @property commentsList A list of associated comments within the class.
 */
data class ClassInsightsClassBean(
    val accessModifier: String,
    val type: String,
    val name: String,
    val commentsList: List<CommentBean>,
)
