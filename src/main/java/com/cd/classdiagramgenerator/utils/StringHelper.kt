/*
 * Gathers the user-facing message texts shown while generating, saving and opening UML diagrams.
 * Each function returns a fixed string, except the two that splice in a file path.
 */
package com.cd.classdiagramgenerator.utils

object StringHelper {
    fun unableToGenerateClassDiagram() = "Unable to generate Class Diagram"
    fun unableToOpenFile() = "Unable to open file"
    fun saveUmlDiagram() = "Save UML Diagram"
    fun fileSavedSuccessfully() = "File saved successfully"
    fun selectADirectoryToSaveUmlDiagram() = "Select a directory to save the UML diagram."
    fun generatingClassDiagram() = "Generating class diagram..."
    fun anErrorOccurredWhileGeneratingClassDiagram() =
        "An error occurred while generating class diagram"

    fun restartingIdeCanSolveTheProblem() =
        "An issue occurred while generating the class diagram. Restarting the IDE could potentially resolve the problem."

    /**
     * The listed formats in this text must be kept in step by hand with whatever formats the UI
     * offers.
     */
    fun selectAtLeastOneFileFormat() = "Please select at least one file format (PDF, DOC, PNG, SVG)."
    fun canNotOpenFileExplorerOnThisSystem() = "Cannot open file explorer on this system."
    /**
     * filePath is interpolated unchanged at the end of the sentence, with no quoting.
     */
    fun umlDiagramSavedTo(filePath: String) = "UML Diagram saved successfully to $filePath"
    fun openInFileExplorer() = "Open in File Explorer"
    /**
     * The path is concatenated directly after the final colon and space.
     */
    fun openFileFromFileExplorer(path: String) =
        "An error occurred while attempting to open the file. Please open the file directly from the file explorer. The file is located at: " +
                path
}
