/*
 * Handler run when the Kotlin Multiplatform plugin is applied. It always records the project path,
 * then, outside resilient diagnostic runs, propagates interop opt-ins and schedules JVM target
 * wiring for after evaluation.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

internal class KmpMultiplatformAction(
    private val detectedKmpProjects: MutableSet<String>,
    private val consumerProject: Project,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
    private val kgpAdaptersUsable: Boolean,
    private val ext: KiteSsotExtension,
    private val kmpProjectsWithoutSharedClassloader: MutableSet<String>,
) : Action<Plugin<*>> {
    override fun execute(plugin: Plugin<*>) {
        detectedKmpProjects.add(consumerProject.path)
        // The path is recorded before this return, so the project is still counted as detected
        // during resilient diagnostic runs.
        if (kiteSsotPlugin.isResilientDiagnosticInvocation(target)) return
        if (kgpAdaptersUsable || ext.effectiveIgnoreVersionGuards.get()) {
            kiteSsotPlugin.propagateInteropOptIns(consumerProject, ext)
            consumerProject.afterEvaluate(KmpJvmTargetAfterEvaluate(ext, consumerProject))
        } else if (!KiteSsotPlugin.KGP_ON_CLASSPATH) {
            kmpProjectsWithoutSharedClassloader.add(consumerProject.path)
        }
    }
}
