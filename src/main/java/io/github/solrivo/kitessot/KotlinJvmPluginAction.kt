/*
 * Handler for the Kotlin Android and Kotlin JVM plugins. It records the project path and, outside
 * resilient diagnostic runs, schedules JVM target wiring after evaluation if the KGP adapters are
 * usable or version guards are ignored.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

internal class KotlinJvmPluginAction(
    private val detectedKotlinJvmProjects: MutableSet<String>,
    private val consumerProject: Project,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
    private val kgpAdaptersUsable: Boolean,
    private val ext: KiteSsotExtension,
    private val kmpProjectsWithoutSharedClassloader: MutableSet<String>,
) : Action<Plugin<*>> {
    override fun execute(plugin: Plugin<*>) {
        detectedKotlinJvmProjects.add(consumerProject.path)
        if (kiteSsotPlugin.isResilientDiagnosticInvocation(target)) return
        if (kgpAdaptersUsable || ext.effectiveIgnoreVersionGuards.get()) {
            // Unlike the multiplatform handler, this one propagates no interop opt-ins.
            consumerProject.afterEvaluate(KotlinJvmTargetAfterEvaluate(ext, consumerProject))
        } else if (!KiteSsotPlugin.KGP_ON_CLASSPATH) {
            // The fallback goes into the set named for KMP projects, the same set the
            // multiplatform handler fills.
            kmpProjectsWithoutSharedClassloader.add(consumerProject.path)
        }
    }
}
