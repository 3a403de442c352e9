/*
 * Handler run when the KMP Android library plugin is applied. It records the project as an Android
 * project, then wires it through KmpAndroidLibraryWiring if the AGP adapters are usable. If they
 * are not and AGP is not on the classpath, it records the project as lacking a shared classloader.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

internal class KmpAndroidLibraryAction(
    private val detectedAndroidProjects: MutableSet<String>,
    private val consumerProject: Project,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
    private val agpAdaptersUsable: Boolean,
    private val ext: KiteSsotExtension,
    private val kmpAndroidProjectsWithoutComponents: MutableSet<String>,
    private val androidProjectsWithoutSharedClassloader: MutableSet<String>,
) : Action<Plugin<*>> {
    override fun execute(plugin: Plugin<*>) {
        detectedAndroidProjects.add(consumerProject.path)
        val resilient = kiteSsotPlugin.isResilientDiagnosticInvocation(target)
        // Only agpAdaptersUsable gates wiring here; the ignore-version-guards setting is not read.
        if (agpAdaptersUsable) {
            val handled = KmpAndroidLibraryWiring.apply(consumerProject, ext, resilient)
            // A false result from the wiring marks the project as having no components.
            if (!handled) kmpAndroidProjectsWithoutComponents.add(consumerProject.path)
        } else if (!KiteSsotPlugin.AGP_ON_CLASSPATH) {
            androidProjectsWithoutSharedClassloader.add(consumerProject.path)
        }
    }
}
