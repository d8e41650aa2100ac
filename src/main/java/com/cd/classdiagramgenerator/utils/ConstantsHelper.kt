/*
 * Holds shared string constants; at present only the VARARGS value.
 */
package com.cd.classdiagramgenerator.utils

object ConstantsHelper {
    const val VARARGS = "varargs"
}
