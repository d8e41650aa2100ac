/*
 * Declares the color slots a diagram renderer draws with: background, three comment kinds,
 * brackets, and separate colors for modifiers and for class, variable, function and parameter
 * parts.
 */
package com.cd.classdiagramgenerator.utils

import com.itextpdf.kernel.colors.Color

/**
 * A concrete theme must supply all fourteen colors, because nothing here has a default.
 */
abstract class Theme {
    abstract val backgroundColor: Color
    abstract val docCommentColor: Color
    abstract val multiLineCommentColor: Color
    abstract val singleLineCommentColor: Color
    abstract val visibilityModifierColor: Color
    abstract val classTypeColor: Color
    abstract val classNameColor: Color
    abstract val variableTypeColor: Color
    abstract val variableNameColor: Color
    abstract val functionTypeColor: Color
    abstract val functionNameColor: Color
    abstract val parameterNameColor: Color
    abstract val parameterTypeColor: Color
    abstract val bracketsColor: Color
}
