/*
 * Pairs a comment's text with its CommentTypeEnum kind and is compared by value.
 */
package com.cd.classdiagramgenerator.beans

import com.cd.classdiagramgenerator.enums.CommentTypeEnum

data class CommentBean(val text: String, val type: CommentTypeEnum)
