/*
 * Runs when a project applies the Android application plugin. It records the project as detected,
 * and then does one of three things. When the AGP version is supported or guards are ignored, it
 * wires the SSoT values through the AGP 8 bridge or the classic wiring. When AGP is missing from
 * kiteSsot's classloader, it records the project for a later warning.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

internal class AndroidApplicationWithIdAction(
    private val detectedAndroidApplications: MutableSet<String>,
    private val consumerProject: Project,
    private val detectedAndroidProjects: MutableSet<String>,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
    private val agpAdaptersUsable: Boolean,
    private val ext: KiteSsotExtension,
    private val useAgp8ClassicAdapter: Boolean,
    private val androidProjectsWithoutSharedClassloader: MutableSet<String>,
) : Action<Plugin<*>> {
    override fun execute(plugin: Plugin<*>) {
        // Recorded before any guard, so the application counts as detected even when no wiring
        // happens.
        detectedAndroidApplications.add(consumerProject.path)
        // Also counted among all Android projects, which the plugin's projectsEvaluated step reads
        // to decide whether Android integration is needed.
        detectedAndroidProjects.add(consumerProject.path)
        val resilient = kiteSsotPlugin.isResilientDiagnosticInvocation(target)
        if (agpAdaptersUsable || ext.effectiveIgnoreVersionGuards.get()) {
            if (useAgp8ClassicAdapter) Agp8ClassicAndroidWiringBridge.wireApplication(consumerProject, ext, resilient)
            else ClassicAndroidWiring.wireApplication(consumerProject, ext, resilient)
        } else if (!KiteSsotPlugin.AGP_ON_CLASSPATH) {
            // When AGP is loadable but of an unsupported major version, nothing is wired and
            // nothing is recorded here.
            androidProjectsWithoutSharedClassloader.add(consumerProject.path)
        }
    }
}
