/*
 * Maps each access level to its one-character UML visibility mark.
 */
package com.cd.classdiagramgenerator.enums

enum class AccessModifierEnum(val symbol: Char) {
    Private('-'),
    Protected('#'),
    PackageProtected('~'),
    Public('+')
}
