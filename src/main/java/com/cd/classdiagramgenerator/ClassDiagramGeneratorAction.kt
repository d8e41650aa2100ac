package com.cd.classdiagramgenerator

import com.cd.classdiagramgenerator.beans.PsiClassData
import com.cd.classdiagramgenerator.insights_generator.ClassInsightsGenerator
import com.cd.classdiagramgenerator.uml_generator.UMLGenerator
import com.cd.classdiagramgenerator.utils.FilesIOHelper
import com.cd.classdiagramgenerator.utils.FilesIOHelper.saveFiles
import com.cd.classdiagramgenerator.utils.FunctionHelper
import com.cd.classdiagramgenerator.utils.FunctionHelper.containsEligibleFiles
import com.cd.classdiagramgenerator.utils.FunctionHelper.getCombinedName
import com.cd.classdiagramgenerator.utils.FunctionHelper.getVirtualFileList
import com.cd.classdiagramgenerator.utils.FunctionHelper.showNotificationOnEDT
import com.cd.classdiagramgenerator.utils.StringHelper
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/**
 * The main action class responsible for generating UML class diagrams and related insights.
 *
 * This action processes the selected files or directories in the IntelliJ IDEA project,
 * generates UML diagrams for the classes within the selected files, and provides insights into the code structure.
 * It also includes a notification group for handling UML generation notifications and a logger for the plugin.
 */
class ClassDiagramGeneratorAction : AnAction() {

    /**
     * The group is fetched by its id once, when the companion object is first loaded. The id must
     * match the registered notification group.
     */
    companion object {
        /** Notification group for UML generation-related notifications. */
        val umlGenerationNotificationGroup: NotificationGroup =
            NotificationGroupManager.getInstance().getNotificationGroup("UML Generation")

        /** Logger of the plugin. */
        val pluginLogger: Logger = Logger.getInstance(ClassDiagramGeneratorAction::class.java)

    }

    /**
     * Handles the action when the user invokes the UML diagram generation.
     *
     * This method retrieves the selected virtual files from the event, prompts the user to choose a save directory,
     * and then initiates a background task to generate UML diagrams and class insights for the selected files.
     *
     * @param event The event containing the context in which the action was performed.
     */
    override fun actionPerformed(event: AnActionEvent) {
        val virtualFilesList = event.getVirtualFileList() // Retrieves the list of selected virtual files.
        val currentProject = event.project // Retrieves the current project associated with the action event.

        // update already hides the action without a project. This guard still stops the dialog and
        // the task if the event has none.
        currentProject?.let {
            // The same list is passed to getCombinedName here and again when saving. The name
            // suggested in the dialog and the name used for the saved files therefore come from
            // identical input.
            val saveDirectory = FilesIOHelper.chooseSaveDirectory(
                virtualFilesList.getCombinedName(), // Generates a combined name for the list of files.
                it
            )

            // When no directory comes back, the action ends quietly. No task is started and no
            // notification is shown.
            saveDirectory?.let { directory ->
                // Executes the UML generation task in a background thread to prevent blocking the UI.
                ProgressManager.getInstance().run(object : Task.Backgroundable(
                    event.project,
                    StringHelper.generatingClassDiagram(), // Title shown with the progress bar.
                    true, null // Cancellable, with the default background option, as the two-argument form.
                ) {
                    // The task has no per-file progress, so the bar stays indeterminate until it
                    // finishes.
                    override fun run(progressIndicator: ProgressIndicator) {
                        // Sets the progress indicator to indeterminate, showing that the task is in progress without a specific endpoint.
                        progressIndicator.isIndeterminate = true

                        // Run the UML generation process in a read action to ensure thread safety.
                        ApplicationManager.getApplication().runReadAction {
                            // The PSI of the selected files is read from a background thread, so
                            // IntelliJ requires a read action. Parsing, insights and saving all
                            // run inside it.
                            generateAndSaveUmlForAllFiles(directory, virtualFilesList, currentProject)
                        }
                    }
                })
            }
        }
    }

    /**
     * Specifies the thread on which the action should be updated.
     *
     * This method returns `ActionUpdateThread.BGT` to indicate that the action should be updated on the background thread.
     *
     * @return The [ActionUpdateThread] that specifies the thread for updating the action state.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    /**
     * Updates the state of the action (enabled/disabled and visibility) based on the context.
     *
     * This method checks whether the plugin can be enabled (based on the selected files) and visible in the action bar.
     *
     * @param event The event containing the context in which the action's visibility and state should be updated.
     */
    override fun update(event: AnActionEvent) {
        // update runs on a background thread (see getActionUpdateThread), so this check must not
        // touch Swing UI.
        val virtualFilesList = event.getVirtualFileList() // Retrieves the list of selected virtual files.

        // Enable and set the visibility of the action based on whether a project is selected and if eligible files exist.
        event.presentation.isEnabledAndVisible =
            event.project != null && virtualFilesList.containsEligibleFiles()
    }

    /**
     * Generates UML diagrams for all selected files and saves the diagrams and class insights.
     *
     * This method is run in the background and handles the UML generation process, including saving the generated files.
     * If an error occurs during the process, it shows an error notification on the Event Dispatch Thread (EDT).
     *
     * @param saveDir The directory where the generated files will be saved.
     * @param filesList The list of selected virtual files to generate UML for.
     * @param project The current project associated with the action event.
     */
    private fun generateAndSaveUmlForAllFiles(
        saveDir: File,
        filesList: List<VirtualFile>,
        project: Project
    ) {
        // The UML generator and the insights generator share this one list. Insights are produced
        // only after the UML step, so they see whatever that step left in the list. Swapping the
        // two calls would change what the insights are built from.
        val allClassesInsidePackageList: ArrayList<PsiClassData> = ArrayList() // Stores parsed class data from the selected files.

        FunctionHelper.runSafely(
            // Generate UML diagrams and insights for the selected files.
            action = {

                // Create the save directory if it doesn't exist.
                if (!saveDir.exists()) {
                    // mkdirs also creates any missing parent directories of saveDir.
                    saveDir.mkdirs()
                }

                // Generate UML for all files in the list.
                val generatedUml = UMLGenerator(allClassesInsidePackageList, project)
                    .generateUmlForAllFiles(filesList)

                // Generate class insights based on the parsed class data.
                val generatedInsights =
                    ClassInsightsGenerator(allClassesInsidePackageList).generateInsights()

                // Save the generated files (UML diagram and insights) to the specified directory.
                project.saveFiles(
                    filesList.getCombinedName(), // Combined name for the files.
                    saveDir, // The directory to save the files.
                    generatedUml, // Generated UML content.
                    generatedInsights // Generated insights content.
                )

            },
            onError = {
                // Display an error notification on the EDT if an exception occurs.
                project.showNotificationOnEDT(
                    StringHelper.unableToGenerateClassDiagram(), // Title of the error notification.
                    StringHelper.anErrorOccurredWhileGeneratingClassDiagram() // Error message.
                )
            })
    }
}
