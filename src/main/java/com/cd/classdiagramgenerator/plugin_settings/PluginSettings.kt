/*
 * Keeps the plugin's options in one bean as an application service that the IDE saves to
 * ClassDiagramGeneratorSettings.xml. The platform reads the bean through getState and hands stored
 * values back through loadState, and getInstance gives every caller the same shared instance.
 */
package com.cd.classdiagramgenerator.plugin_settings

import com.cd.classdiagramgenerator.beans.PluginSettingsStateBean
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@State(name = "ClassDiagramGeneratorSettings", storages = [Storage("ClassDiagramGeneratorSettings.xml")])
class PluginSettings : PersistentStateComponent<PluginSettingsStateBean> {

    private var settingsState = PluginSettingsStateBean()

    override fun getState(): PluginSettingsStateBean {
        return settingsState
    }

    override fun loadState(state: PluginSettingsStateBean) {
        // The field is replaced, not copied into, so anyone still holding the previous bean keeps
        // stale values.
        settingsState = state
    }

    companion object {
        fun getInstance(): PluginSettings =
            ApplicationManager.getApplication().getService(PluginSettings::class.java)
    }
}
