/*
 * Supplies a dark set of iText kernel colours by overriding each colour property that Theme
 * declares. Every colour is a constructor parameter with a default, so DarkTheme() gives the stock
 * set and named arguments can replace single colours.
 */
package com.cd.classdiagramgenerator.utils

import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.colors.DeviceRgb

/**
 * Several roles share one RGB value: both comment colours use 128,128,128, the visibility and
 * class-type keywords use 204,120,50, and class names, types, parameters and brackets use
 * 169,183,198. Changing one default leaves the roles that share its value unchanged.
 */
class DarkTheme(
    override val backgroundColor: Color = DeviceRgb(43, 43, 43), // #2B2B2B  // Background
    override val docCommentColor: Color = DeviceRgb(98, 151, 85), // #629755
    override val multiLineCommentColor: Color = DeviceRgb(128, 128, 128), // #808080
    override val singleLineCommentColor: Color = DeviceRgb(128, 128, 128), // #808080
    override val visibilityModifierColor: Color = DeviceRgb(204, 120, 50), // #CC7832 public | private | protected
    override val classTypeColor: Color = DeviceRgb(204, 120, 50), // #CC7832 class | interface | enum
    override val classNameColor: Color = DeviceRgb(169, 183, 198), // #A9B7C6
    override val variableTypeColor: Color = DeviceRgb(169, 183, 198), // #A9B7C6
    override val variableNameColor: Color = DeviceRgb(152, 118, 170), // #9876AA
    override val functionTypeColor: Color = DeviceRgb(169, 183, 198), // #A9B7C6
    override val functionNameColor: Color = DeviceRgb(255, 198, 109), // #FFC66D
    override val parameterNameColor: Color = DeviceRgb(169, 183, 198), // #A9B7C6
    override val parameterTypeColor: Color = DeviceRgb(169, 183, 198), // #A9B7C6
    override val bracketsColor: Color = DeviceRgb(169, 183, 198), // #A9B7C6
) : Theme()
