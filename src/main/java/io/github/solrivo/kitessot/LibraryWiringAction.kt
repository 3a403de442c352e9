/*
 * Handler run when the Android library plugin is applied. It records the project as an Android
 * project and wires it through either the AGP 8 classic bridge or the classic wiring, with
 * useAgp8ClassicAdapter choosing between them.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

internal class LibraryWiringAction(
    private val detectedAndroidProjects: MutableSet<String>,
    private val consumerProject: Project,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
    private val agpAdaptersUsable: Boolean,
    private val ext: KiteSsotExtension,
    private val useAgp8ClassicAdapter: Boolean,
    private val androidProjectsWithoutSharedClassloader: MutableSet<String>,
) : Action<Plugin<*>> {
    override fun execute(plugin: Plugin<*>) {
        detectedAndroidProjects.add(consumerProject.path)
        // The resilient flag is handed to the wiring rather than causing an early return, so
        // wiring is still called in resilient diagnostic runs.
        val resilient = kiteSsotPlugin.isResilientDiagnosticInvocation(target)
        // Ignoring version guards forces wiring even when the AGP adapters are judged unusable.
        if (agpAdaptersUsable || ext.effectiveIgnoreVersionGuards.get()) {
            if (useAgp8ClassicAdapter) Agp8ClassicAndroidWiringBridge.wireLibrary(consumerProject, ext, resilient)
            else ClassicAndroidWiring.wireLibrary(consumerProject, ext, resilient)
        } else if (!KiteSsotPlugin.AGP_ON_CLASSPATH) {
            androidProjectsWithoutSharedClassloader.add(consumerProject.path)
        }
    }
}
