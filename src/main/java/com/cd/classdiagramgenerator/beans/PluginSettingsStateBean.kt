/*
 * Holds six mutable plugin setting flags, all defaulting to true except whetherSaveDocFile, which
 * starts false.
 */
package com.cd.classdiagramgenerator.beans

data class PluginSettingsStateBean(
    var generateClassInsights: Boolean = true,
    var isDarkModeEnabled: Boolean = true,
    var whetherSavePngFile: Boolean = true,
    var whetherSaveSvgFile: Boolean = true,
    var whetherSavePdfFile: Boolean = true,
    var whetherSaveDocFile: Boolean = false
)
