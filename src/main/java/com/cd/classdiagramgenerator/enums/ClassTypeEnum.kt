/*
 * Lists the kinds of type declaration that can be shown, each overriding toString to give its
 * lowercase keyword text.
 */
package com.cd.classdiagramgenerator.enums

enum class ClassTypeEnum {
    Annotation {
        override fun toString() = "annotation"
    },
    Interface {
        override fun toString() = "interface"
    },
    Enum {
        override fun toString() = "enum"
    },
    Abstract {
        override fun toString() = "abstract"
    },
    Class {
        override fun toString() = "class"
    },
    Record {
        override fun toString() = "record"
    },
    /**
     * DataClass and both sealed kinds render as two words, so the text from toString is not always
     * a single token.
     */
    DataClass {
        override fun toString() = "data class"
    },
    SealedInterface {
        override fun toString() = "sealed interface"
    },
    SealedClass {
        override fun toString() = "sealed class"
    },
    Object {
        override fun toString() = "object"
    }
}
