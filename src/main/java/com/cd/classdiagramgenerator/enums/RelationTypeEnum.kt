/*
 * Pairs each relation kind with an arrow string and a readable label.
 */
package com.cd.classdiagramgenerator.enums

enum class RelationTypeEnum(val symbol: String, val textToShow: String) {
    Inheritance("--|>", "extends"),
    Interface("..|>", "implements"),
    /**
     * Some arrows repeat across kinds, so only textToShow tells them apart.
     */
    FieldAssociation("-->", "has a field of"),
    MethodAssociation("-->", "has param/return type of"),
    InnerClass("+--", "has inner class"),
    CompanionObject("+--", "has companion object")
}
