package io.github.solrivo.kitessot

import java.io.File
import java.nio.file.Files
import java.util.Properties
import java.util.zip.ZipFile
import kotlin.system.exitProcess

import org.gradle.api.Project
import org.gradle.api.internal.GradleInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

/**
 * Does Gradle's part for a build folder, in process through ProjectBuilder: reads the includes of
 * settings.gradle, builds the root and those projects, evaluates each (which runs its build.gradle),
 * and runs the named tasks' actions.
 *
 * Usage: KiteSsotRunner <build folder> [task...]
 */
object KiteSsotRunner {

    private var moduleRegistryReady = false

    /**
     * Gradle's module registry finds its modules by jar file names on java.class.path. The merged
     * gradle-api jar holds every module under another name, so each needed name gets a link to it.
     */
    fun prepareModuleRegistry() {
        if (moduleRegistryReady) return
        val jar = File(ProjectBuilder::class.java.protectionDomain.codeSource.location.toURI())
        val names = linkedSetOf<String>()
        ZipFile(jar).use { zip ->
            zip.entries().asSequence().filter { it.name.matches(Regex("gradle-.*-classpath\\.properties")) }.forEach { entry ->
                names += entry.name.removeSuffix("-classpath.properties") + "-0.jar"
                val properties = Properties().apply { zip.getInputStream(entry).use { load(it) } }
                names += properties.getProperty("runtime").orEmpty().split(',').filter { it.isNotBlank() }
            }
        }
        val links = Files.createTempDirectory("kitessot-gradle-modules")
        val paths = names.map { Files.createSymbolicLink(links.resolve(it), jar.toPath()).toString() }
        System.setProperty("java.class.path", (listOf(System.getProperty("java.class.path")) + paths).joinToString(File.pathSeparator))
        moduleRegistryReady = true
    }

    /**
     * Configures the build in [directory] as a run of [tasks] would, up to projectsEvaluated.
     */
    fun configure(directory: File, tasks: List<String>): Project {
        prepareModuleRegistry()
        // Gradle's user home goes to a temporary folder, not into the build folder.
        val root = ProjectBuilder.builder().withProjectDir(directory)
            .withGradleUserHomeDir(Files.createTempDirectory("kitessot-gradle-home").toFile()).build()
        root.gradle.startParameter.setTaskNames(tasks)
        val includes = File(directory, "settings.gradle").readLines()
            .filter { it.trim().startsWith("include") }
            .flatMap { line -> Regex("['\"]:?([^'\"]+)['\"]").findAll(line).map { it.groupValues[1] }.toList() }
        val children = includes.map { name ->
            ProjectBuilder.builder().withName(name).withParent(root).withProjectDir(File(directory, name)).build()
        }
        // Evaluating a project runs its build.gradle, then its afterEvaluate actions.
        (listOf(root) + children).forEach { (it as ProjectInternal).evaluate() }
        (root.gradle as GradleInternal).buildListenerBroadcaster.projectsEvaluated(root.gradle)
        return root
    }

    /** Runs each task's actions as Gradle runs them. */
    fun run(root: Project, tasks: List<String>) {
        tasks.map { root.tasks.getByName(it) }.forEach { task -> task.actions.forEach { it.execute(task) } }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val tasks = args.drop(1)
        val code = try {
            run(configure(File(args[0]).absoluteFile, tasks), tasks)
            println("Run finished.")
            0
        } catch (failure: Exception) {
            generateSequence<Throwable>(failure) { it.cause }.forEach { println("FAILED: ${it.message}") }
            1
        }
        exitProcess(code)
    }
}
