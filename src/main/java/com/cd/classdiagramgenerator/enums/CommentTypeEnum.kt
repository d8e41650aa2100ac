/*
 * Names three kinds of comment: single-line, multiline and document.
 */
package com.cd.classdiagramgenerator.enums

enum class CommentTypeEnum {
    SingleLine,
    Multiline,
    Document
}
