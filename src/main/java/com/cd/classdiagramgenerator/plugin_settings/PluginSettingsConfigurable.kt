/*
 * Builds the IDE settings page for the class diagram generator and moves values between its Swing
 * controls and the bean held by PluginSettings. createComponent must run first, because it assigns
 * the lateinit controls that reset, isModified and apply all read. reset copies stored values into
 * the controls, isModified compares the two, and apply writes the controls back only when at least
 * one output format is checked. The page is a vertical stack of three sections, each a titled
 * header above a left-aligned row of controls.
 */
package com.cd.classdiagramgenerator.plugin_settings

import com.cd.classdiagramgenerator.utils.StringHelper
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.ui.util.preferredHeight

import java.awt.Dimension
import java.awt.FlowLayout

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JSeparator
import javax.swing.SwingConstants
import javax.swing.BorderFactory
import javax.swing.border.Border

class PluginSettingsConfigurable : Configurable {
    private lateinit var enableClassInsightsCheckbox: JCheckBox
    /**
     * Only darkModeRadio's state is stored; lightModeRadio gives the group a visible alternative
     * and is what reset selects when dark mode is off.
     */
    private lateinit var darkModeRadio: JRadioButton
    private lateinit var lightModeRadio: JRadioButton
    private lateinit var saveAsPdfCheckbox: JCheckBox
    private lateinit var saveAsSvgCheckbox: JCheckBox
    private lateinit var saveAsPngCheckbox: JCheckBox
    private lateinit var saveAsDocCheckbox: JCheckBox

    override fun createComponent(): JComponent {
        val panel = JPanel()
        // Y_AXIS stacks the sections top to bottom, and the 30-pixel empty border sets the outer
        // margin of the page.
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        panel.border = createEmptyBorder(30)

        createClassInsightsSection(panel)
        // Fixed 10-pixel struts keep the gap between sections the same whatever the window height.
        panel.add(Box.createVerticalStrut(10))
        createThemeSection(panel)
        panel.add(Box.createVerticalStrut(10))
        createSaveAsSection(panel)

        return panel
    }

    private fun createClassInsightsSection(container: JPanel) {
        val classInsightsPanel = JPanel()
        classInsightsPanel.layout = BoxLayout(classInsightsPanel, BoxLayout.Y_AXIS)

        createSectionHeader(classInsightsPanel, "Class Insights")

        val generateClassInsightsPanel = JPanel(FlowLayout(FlowLayout.LEFT))
        generateClassInsightsPanel.border = createEmptyBorder()
        enableClassInsightsCheckbox = JCheckBox("Generate class insights")
        generateClassInsightsPanel.add(enableClassInsightsCheckbox)
        classInsightsPanel.add(generateClassInsightsPanel)

        // Unbounded width with height capped at the preferred height lets the section span the
        // page while stopping BoxLayout from stretching it vertically to fill spare space.
        classInsightsPanel.maximumSize = Dimension(Int.MAX_VALUE, classInsightsPanel.preferredHeight)
        container.add(classInsightsPanel)
    }

    private fun createThemeSection(container: JPanel) {
        val themePanel = JPanel()
        themePanel.layout = BoxLayout(themePanel, BoxLayout.Y_AXIS)

        createSectionHeader(themePanel, "Theme")

        val themeOptionsPanel = JPanel(FlowLayout(FlowLayout.LEFT))
        themeOptionsPanel.border = createEmptyBorder()
        darkModeRadio = JRadioButton("Dark Mode")
        lightModeRadio = JRadioButton("Light Mode")
        // The group makes the two radios mutually exclusive; until reset runs, neither of them is
        // selected.
        val themeGroup = ButtonGroup()
        themeGroup.add(darkModeRadio)
        themeGroup.add(lightModeRadio)
        themeOptionsPanel.add(darkModeRadio)
        // Rigid areas put a fixed 20-pixel gap between neighbouring options in the row.
        themeOptionsPanel.add(Box.createRigidArea(Dimension(20, 0)))
        themeOptionsPanel.add(lightModeRadio)

        themePanel.add(themeOptionsPanel)
        container.add(themePanel)

        themePanel.maximumSize = Dimension(Int.MAX_VALUE, themePanel.preferredHeight)
    }

    private fun createSaveAsSection(container: JPanel) {
        val saveAsPanel = JPanel()
        saveAsPanel.layout = BoxLayout(saveAsPanel, BoxLayout.Y_AXIS)

        createSectionHeader(saveAsPanel, "Save File As")

        val checkBoxPanel = JPanel(FlowLayout(FlowLayout.LEFT))
        checkBoxPanel.border = createEmptyBorder()
        saveAsPngCheckbox = JCheckBox("PNG")
        saveAsSvgCheckbox = JCheckBox("SVG")
        saveAsPdfCheckbox = JCheckBox("PDF")
        saveAsDocCheckbox = JCheckBox("DOC")

        checkBoxPanel.add(saveAsPngCheckbox)
        checkBoxPanel.add(Box.createRigidArea(Dimension(20, 0)))
        checkBoxPanel.add(saveAsSvgCheckbox)
        checkBoxPanel.add(Box.createRigidArea(Dimension(20, 0)))
        checkBoxPanel.add(saveAsPdfCheckbox)
        checkBoxPanel.add(Box.createRigidArea(Dimension(20, 0)))
        checkBoxPanel.add(saveAsDocCheckbox)

        checkBoxPanel.maximumSize = Dimension(Int.MAX_VALUE, checkBoxPanel.preferredHeight)
        saveAsPanel.add(checkBoxPanel)
        container.add(saveAsPanel)
    }

    private fun createSectionHeader(container: JPanel, titleText: String) {
        val sectionTitleHeader = JPanel()
        sectionTitleHeader.layout = BoxLayout(sectionTitleHeader, BoxLayout.X_AXIS)

        val label = JLabel(titleText)
        val separator = JSeparator(SwingConstants.HORIZONTAL)
        // The separator may widen without limit to fill the row after the label and its 10-pixel
        // gap, but its height stays at its preferred value.
        separator.maximumSize = Dimension(Int.MAX_VALUE, separator.preferredHeight)

        sectionTitleHeader.add(label)
        sectionTitleHeader.add(Box.createRigidArea(Dimension(10, 0)))
        sectionTitleHeader.add(separator)
        // The height cap is read once the label and separator are in, as an empty row has none.
        sectionTitleHeader.maximumSize =
            Dimension(Int.MAX_VALUE, sectionTitleHeader.preferredHeight)

        container.add(sectionTitleHeader)
    }

    /**
     * The default of 15 pads all four sides by 15 pixels; createComponent passes 30 for the outer
     * page margin.
     */
    private fun createEmptyBorder(size: Int = 15): Border =
        BorderFactory.createEmptyBorder(size, size, size, size)

    override fun isModified(): Boolean {
        // This is the live bean returned by getState, so the comparisons are against the values
        // that will be persisted.
        val settings = PluginSettings.getInstance().state

        val isGenerateClassInsightsChanged = enableClassInsightsCheckbox.isSelected != settings.generateClassInsights
        val isSaveAsPngSettingsChanged = saveAsPngCheckbox.isSelected != settings.whetherSavePngFile
        val isSaveAsSvgSettingsChanged = saveAsSvgCheckbox.isSelected != settings.whetherSaveSvgFile
        val isSaveAsPdfSettingsChanged = saveAsPdfCheckbox.isSelected != settings.whetherSavePdfFile
        val isSaveAsDocSettingsChanged = saveAsDocCheckbox.isSelected != settings.whetherSaveDocFile
        // Only the dark radio is compared. With dark mode stored as false, choosing Light leaves
        // it unselected, so false != false gives no change, while choosing Dark gives true !=
        // false and reports a change.
        val isThemeChanged = darkModeRadio.isSelected != settings.isDarkModeEnabled

        // A single differing control is enough to mark the page as modified.
        return isGenerateClassInsightsChanged || isSaveAsDocSettingsChanged || isSaveAsPdfSettingsChanged || isThemeChanged || isSaveAsSvgSettingsChanged || isSaveAsPngSettingsChanged
    }

    /**
     * When no format is checked, nothing is written and a ConfigurationException keeps the settings
     * dialog open with the user's choices, so the stored values stay as they were and isModified
     * keeps reporting a change.
     */
    override fun apply() {
        // Validation runs before any field is written, so a rejected apply leaves all six stored
        // values untouched.
        if (areSelectionsValid()) {
            // The fields are set directly on the bean the component returns from getState, which
            // is the object the platform saves.
            val settings = PluginSettings.getInstance().state
            settings.generateClassInsights = enableClassInsightsCheckbox.isSelected
            settings.isDarkModeEnabled = darkModeRadio.isSelected
            settings.whetherSavePdfFile = saveAsPdfCheckbox.isSelected
            settings.whetherSaveDocFile = saveAsDocCheckbox.isSelected
            settings.whetherSaveSvgFile = saveAsSvgCheckbox.isSelected
            settings.whetherSavePngFile = saveAsPngCheckbox.isSelected
        } else {
            // The same StringHelper text is used both for the modal dialog already shown by
            // areSelectionsValid and for this exception.
            throw ConfigurationException(StringHelper.selectAtLeastOneFileFormat())
        }
    }

    override fun reset() {
        val settings = PluginSettings.getInstance().state
        enableClassInsightsCheckbox.isSelected = settings.generateClassInsights

        // Because the radios share a ButtonGroup, selecting one deselects the other, so a single
        // assignment in each branch sets both.
        if (settings.isDarkModeEnabled) {
            darkModeRadio.isSelected = true
        } else {
            lightModeRadio.isSelected = true
        }

        saveAsPdfCheckbox.isSelected = settings.whetherSavePdfFile
        saveAsDocCheckbox.isSelected = settings.whetherSaveDocFile
        saveAsSvgCheckbox.isSelected = settings.whetherSaveSvgFile
        saveAsPngCheckbox.isSelected = settings.whetherSavePngFile
    }

    override fun getDisplayName(): String {
        // This string is the name under which the page is listed in the IDE settings.
        return "Class Diagram Generator"
    }

    // At least one output format must be chosen; otherwise an error dialog is shown.
    private fun areSelectionsValid(): Boolean {
        // The check looks only at the four format boxes. If all four are unchecked, the dialog is
        // shown and false is returned; with only PNG checked, the check passes and the theme and
        // insights choices play no part.
        if (!saveAsPdfCheckbox.isSelected && !saveAsDocCheckbox.isSelected && !saveAsSvgCheckbox.isSelected && !saveAsPngCheckbox.isSelected) {
            // The dialog is modal, so apply does not throw until the user closes it; with a null
            // parent it is not attached to the settings window's frame.
            JOptionPane.showMessageDialog(
                null,
                StringHelper.selectAtLeastOneFileFormat(),
                "Error",
                JOptionPane.ERROR_MESSAGE
            )
            return false
        }
        return true
    }
}
