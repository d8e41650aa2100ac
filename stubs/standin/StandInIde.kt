// The stand-in for IntelliJ IDEA (no registry serves it): a plain start that does the IDE's part and no
// more. It reads the plugin's META-INF/plugin.xml, opens a project folder on the kotlin-compiler jar's core
// environment (PSI for Java and Kotlin, and one K1 analysis of the project's sources), registers what the
// file declares, and then runs the plugin's action on the paths given, or shows its settings page.
//
//   StandInIde <project folder> <path>...   runs "Generate Class Diagram" on the paths (relative to the folder)
//   StandInIde settings                     shows the settings page in an OK/Cancel dialog
//
// The folder chooser asks on standard input; notifications, editor opens and logged errors print to
// standard output. Settings live in the config folder, -Didea.config.path (default ~/.config/StandInIdea).
package standin

import com.intellij.mock.MockApplication
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PooledThreadApplication
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PLUGINS_SUGGESTION_GROUP_ID
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.core.CoreFileTypeRegistry
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.CachedValuesManagerImpl
import org.apache.log4j.Level
import org.jetbrains.kotlin.asJava.LightClassGenerationSupport
import org.jetbrains.kotlin.cli.common.CLIConfigurationKeys
import org.jetbrains.kotlin.cli.common.config.addKotlinSourceRoot
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.jvm.compiler.CliBindingTrace
import org.jetbrains.kotlin.cli.jvm.compiler.CliLightClassGenerationSupport
import org.jetbrains.kotlin.cli.jvm.compiler.EnvironmentConfigFiles
import org.jetbrains.kotlin.cli.jvm.compiler.KotlinCoreEnvironment
import org.jetbrains.kotlin.cli.jvm.compiler.TopDownAnalyzerFacadeForJVM
import org.jetbrains.kotlin.cli.jvm.config.addJavaSourceRoot
import org.jetbrains.kotlin.cli.jvm.config.addJvmClasspathRoot
import org.jetbrains.kotlin.config.CommonConfigurationKeys
import org.jetbrains.kotlin.config.CompilerConfiguration
import org.jetbrains.kotlin.config.JVMConfigurationKeys
import org.jetbrains.kotlin.idea.caches.resolve.KotlinAnalysis
import org.w3c.dom.Element
import java.beans.Introspector
import java.io.BufferedReader
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/** Standard input, shared by the folder chooser and the prompt for notification actions. */
object StandInConsole {
    var input: BufferedReader = System.`in`.bufferedReader()

    fun ask(prompt: String): String? {
        print(prompt)
        System.out.flush()
        return input.readLine().also { if (it == null) println() }
    }
}

/** Logs print to standard output; errors are recorded instead of thrown. */
object StandInLog : Logger.Factory {
    val errors = mutableListOf<String>()

    override fun getLoggerInstance(category: String): Logger = object : Logger() {
        override fun isDebugEnabled() = false
        override fun debug(message: String?, t: Throwable?) {}
        override fun info(message: String?, t: Throwable?) {}
        override fun warn(message: String?, t: Throwable?) = println("[warn] $message ${t ?: ""}")
        override fun error(message: String?, t: Throwable?, vararg details: String) {
            errors += "${message ?: ""} ${t ?: ""}".trim()
            println("[error] ${errors.last()}")
        }
        override fun setLevel(level: Level) {}
    }
}

class StandInIde private constructor(private val projectDir: File?) : Disposable {
    private val pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(StandInIde::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")).documentElement
    private val environment: KotlinCoreEnvironment
    val project: Project
    private val pending = AtomicInteger()
    private val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
    private val components = mutableListOf<PersistentStateComponent<*>>()
    /** Notifications shown before this project opened are not this project's. */
    private val notificationsBefore = NotificationGroupManager.getInstance().shown.size

    init {
        Logger.setFactory(StandInLog)
        val configuration = CompilerConfiguration()
        configuration.put(CommonConfigurationKeys.MESSAGE_COLLECTOR_KEY, MessageCollector.NONE)
        configuration.put(CommonConfigurationKeys.MODULE_NAME, projectDir?.name ?: "default")
        configuration.put(JVMConfigurationKeys.JDK_HOME, File(System.getProperty("java.home")))
        configuration.addJvmClasspathRoot(File(KotlinVersion::class.java.protectionDomain.codeSource.location.toURI()))
        // Each module's src/main/java is a Java and a Kotlin source root.
        projectDir?.walkTopDown()?.onEnter { !it.name.startsWith(".") && it.name != "ClassDiagramGenerator" }
            ?.filter { it.isDirectory && it.invariantSeparatorsPath.endsWith("src/main/java") }
            ?.forEach {
                configuration.addJavaSourceRoot(it)
                configuration.addKotlinSourceRoot(it.path)
            }
        environment = KotlinCoreEnvironment.createForProduction(this, configuration, EnvironmentConfigFiles.JVM_CONFIG_FILES)
        (FileTypeRegistry.getInstance() as CoreFileTypeRegistry).registerFileType(PlainTextFileType.INSTANCE, "gradle")

        val coreProject = environment.project
        // Java PSI resolves only after the K1 analysis has run once; the Kotlin plugin's helpers answer from it.
        KotlinAnalysis.bindingContext = TopDownAnalyzerFacadeForJVM.analyzeFilesWithJavaIntegration(
            coreProject, environment.getSourceFiles(), CliBindingTrace(coreProject), environment.configuration,
            environment::createPackagePartProvider
        ).bindingContext

        // The core project answers no path and no name: every PSI element, the PSI caches and the light
        // classes (Java's view of Kotlin classes) answer the folder's instead.
        project = object : Project by coreProject {
            override fun getBasePath(): String? = projectDir?.path
            override fun getName(): String = projectDir?.name ?: ""
        }
        PsiManagerImpl::class.java.getDeclaredField("myProject").apply { isAccessible = true }
            .set(PsiManager.getInstance(coreProject), project)
        CachedValuesManagerImpl::class.java.getDeclaredField("myProject").apply { isAccessible = true }
            .set(coreProject.getService(CachedValuesManager::class.java), project)
        CliLightClassGenerationSupport::class.java.getDeclaredField("project").apply { isAccessible = true }
            .set(coreProject.getService(LightClassGenerationSupport::class.java), project)

        // The core application drops invokeLater: here it runs on the event dispatch thread.
        val coreApplication = ApplicationManager.getApplication() as MockApplication
        ApplicationManager.setApplication(object : Application by coreApplication, PooledThreadApplication {
            override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(tracked(runnable))
            override fun isWriteIntentLockAcquired() = SwingUtilities.isEventDispatchThread()
            override fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(tracked(action))
        }, this)
        register(coreApplication)
    }

    /** The runnable, counted as pending until it has run. */
    private fun tracked(runnable: Runnable): Runnable {
        pending.incrementAndGet()
        return Runnable { try { runnable.run() } finally { pending.decrementAndGet() } }
    }

    private fun extensions(tag: String): List<Element> = pluginXml.getElementsByTagName(tag).let { nodes ->
        (0 until nodes.length).map { nodes.item(it) as Element }
    }

    /** Registers the notification groups and application services that plugin.xml declares. */
    private fun register(application: MockApplication) {
        val groups = NotificationGroupManager.getInstance()
        groups.registerNotificationGroup(PLUGINS_SUGGESTION_GROUP_ID)
        extensions("notificationGroup").forEach { groups.registerNotificationGroup(it.getAttribute("id")) }
        extensions("applicationService").forEach { service ->
            val implementation = Class.forName(service.getAttribute("serviceImplementation"))
            val instance = implementation.getDeclaredConstructor().newInstance()
            if (instance is PersistentStateComponent<*>) {
                loadState(instance)
                components += instance
            }
            @Suppress("UNCHECKED_CAST")
            application.registerService(implementation as Class<Any>, instance)
        }
    }

    private fun stateFile(component: PersistentStateComponent<*>): Pair<String, File> {
        val state = component.javaClass.getAnnotation(State::class.java)
        val configDir = System.getProperty("idea.config.path") ?: "${System.getProperty("user.home")}/.config/StandInIdea"
        return state.name to File(configDir, "options/" + state.storages.first().value)
    }

    private fun loadState(component: PersistentStateComponent<*>) {
        val (name, file) = stateFile(component)
        if (!file.isFile) return
        val bean = component.state!!.javaClass.getDeclaredConstructor().newInstance()
        val properties = Introspector.getBeanInfo(bean.javaClass).propertyDescriptors.associateBy { it.name }
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
        val options = document.getElementsByTagName("option")
        for (index in 0 until options.length) {
            val option = options.item(index) as Element
            if ((option.parentNode as Element).getAttribute("name") != name) continue
            val property = properties[option.getAttribute("name")]?.takeIf { it.writeMethod != null } ?: continue
            val value = option.getAttribute("value")
            property.writeMethod.invoke(bean, when (property.propertyType) {
                Boolean::class.javaPrimitiveType -> value.toBoolean()
                Int::class.javaPrimitiveType -> value.toInt()
                else -> value
            })
        }
        @Suppress("UNCHECKED_CAST")
        (component as PersistentStateComponent<Any>).loadState(bean)
    }

    private fun saveState(component: PersistentStateComponent<*>) {
        val (name, file) = stateFile(component)
        val bean = component.state ?: return
        val options = Introspector.getBeanInfo(bean.javaClass).propertyDescriptors
            .filter { it.readMethod != null && it.writeMethod != null }
            .joinToString("") { "    <option name=\"${it.name}\" value=\"${it.readMethod.invoke(bean)}\" />\n" }
        file.parentFile.mkdirs()
        file.writeText("<application>\n  <component name=\"$name\">\n$options  </component>\n</application>\n")
    }

    /** Waits until what was posted to the event dispatch thread or the pool has run. */
    fun waitForPosted() {
        while (pending.get() > 0) Thread.sleep(20)
        SwingUtilities.invokeAndWait {}
    }

    /** Runs the plugin's action on the paths as the project view's popup menu would. */
    fun runAction(paths: List<String>) {
        val actionXml = extensions("action").first()
        val action = Class.forName(actionXml.getAttribute("class")).getDeclaredConstructor().newInstance() as AnAction
        val files = paths.map { path ->
            val file = File(path).let { if (it.isAbsolute) it else File(projectDir, path) }
            LocalFileSystem.getInstance().findFileByPath(file.absolutePath) ?: error("No such file: $path")
        }
        val event = AnActionEvent(project, Presentation(actionXml.getAttribute("text")),
            mapOf(CommonDataKeys.VIRTUAL_FILE_ARRAY to files.toTypedArray<VirtualFile>()))
        action.update(event)
        if (!event.presentation.isEnabledAndVisible) {
            println("\"${event.presentation.text}\" does not show for this selection.")
            return
        }
        action.actionPerformed(event)
        waitForPosted()
        promptForNotificationActions()
    }

    private fun promptForNotificationActions() {
        while (true) {
            val offered = NotificationGroupManager.getInstance().shown.drop(notificationsBefore).filter { !it.isExpired }
                .flatMap { notification -> notification.actions.map { notification to it } }
            if (offered.isEmpty()) return
            offered.forEachIndexed { index, (_, action) -> println("  ${index + 1}. ${action.text}") }
            val answer = StandInConsole.ask("Run a notification action (number, empty to finish): ")
            val (notification, action) = answer?.trim()?.toIntOrNull()?.let { offered.getOrNull(it - 1) } ?: return
            action.actionPerformed(AnActionEvent(project, Presentation(action.text), mapOf(Notification.KEY to notification)))
            waitForPosted()
        }
    }

    /**
     * The settings page in a modal OK/Cancel dialog: reset, then apply on OK when modified. A page that
     * refuses its values shows again with them, its message printed, until it applies or is cancelled.
     */
    fun showSettings() {
        val configurableXml = extensions("applicationConfigurable").first()
        val configurable = Class.forName(configurableXml.getAttribute("instance")).getDeclaredConstructor()
            .newInstance() as Configurable
        SwingUtilities.invokeAndWait {
            val component = configurable.createComponent()
            configurable.reset()
            while (JOptionPane.showConfirmDialog(null, component, configurable.displayName, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && configurable.isModified) {
                try {
                    configurable.apply()
                    break
                } catch (refused: ConfigurationException) {
                    println("[settings] ${refused.message}")
                }
            }
        }
    }

    /** Saves the components' state and closes the project. */
    override fun dispose() {
        components.forEach { saveState(it) }
        pool.shutdown()
    }

    fun close() = Disposer.dispose(this)

    companion object {
        fun open(projectDir: File?) = StandInIde(projectDir?.absoluteFile)
    }
}

fun main(args: Array<String>) {
    if (args.isEmpty()) {
        println("usage: StandInIde <project folder> <path>... | StandInIde settings")
        exitProcess(2)
    }
    val settings = args[0] == "settings"
    val ide = StandInIde.open(if (settings) null else File(args[0]))
    try {
        if (settings) ide.showSettings() else ide.runAction(args.drop(1))
    } finally {
        ide.close()
    }
    exitProcess(0)
}
