/*
 * Defines a light color palette for diagram rendering as iText RGB colors, filling every color
 * slot that Theme declares.
 */
package com.cd.classdiagramgenerator.utils

import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.colors.DeviceRgb

/**
 * Every color is a defaulted constructor parameter, so a caller can override single colors by
 * name. Single-line and multi-line comments share one gray, while doc comments get an olive tone.
 * Visibility modifiers and class types share one blue.
 */
class LightTheme(
    override val backgroundColor: Color = DeviceRgb(255, 255, 255),
    override val docCommentColor: Color = DeviceRgb(140, 140, 40),
    override val multiLineCommentColor: Color = DeviceRgb(140, 140, 140),
    override val singleLineCommentColor: Color = DeviceRgb(140, 140, 140),
    override val visibilityModifierColor: Color = DeviceRgb(0, 51, 179),
    override val classTypeColor: Color = DeviceRgb(0, 51, 179),
    override val classNameColor: Color = DeviceRgb(0, 0, 0),
    override val variableTypeColor: Color = DeviceRgb(0, 0, 0),
    override val variableNameColor: Color = DeviceRgb(135, 16, 148),
    override val functionTypeColor: Color = DeviceRgb(0, 0, 0),
    override val functionNameColor: Color = DeviceRgb(0, 98, 120),
    override val parameterNameColor: Color = DeviceRgb(0, 0, 0),
    override val parameterTypeColor: Color = DeviceRgb(0, 0, 0),
    override val bracketsColor: Color = DeviceRgb(60, 63, 65),
) : Theme()
