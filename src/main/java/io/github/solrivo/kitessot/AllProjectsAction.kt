/*
 * Hooks one consumer project into the plugin's wiring by registering an after-evaluate action and
 * one handler for each supported plugin id. Each handler runs when its plugin is applied and
 * records the project path in detection sets passed in through the constructor. Depending on the
 * adapter-usability flags, a handler then wires Android or Kotlin settings, or notes the project
 * as lacking a shared classloader or components. The same set instances and extension are shared
 * by every project this action runs for, so the sets collect results across the build.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Project

internal class AllProjectsAction(
    private val ext: KiteSsotExtension,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
    private val detectedComposeProjects: MutableSet<String>,
    private val detectedAndroidApplications: MutableSet<String>,
    private val detectedAndroidProjects: MutableSet<String>,
    private val agpAdaptersUsable: Boolean,
    private val useAgp8ClassicAdapter: Boolean,
    private val androidProjectsWithoutSharedClassloader: MutableSet<String>,
    private val kmpAndroidProjectsWithoutComponents: MutableSet<String>,
    private val detectedKmpProjects: MutableSet<String>,
    private val kgpAdaptersUsable: Boolean,
    private val kmpProjectsWithoutSharedClassloader: MutableSet<String>,
    private val detectedKotlinJvmProjects: MutableSet<String>,
) : Action<Project> {
    override fun execute(consumerProject: Project) {
        // This is registered before any plugin handler, so it runs ahead of the after-evaluate
        // actions those handlers add later.
        consumerProject.afterEvaluate(ConsumerAfterEvaluateAction(ext, consumerProject, kiteSsotPlugin, target))

        // withId runs the handler at once if the plugin is already applied, and otherwise when it
        // is applied later, so these hooks work whatever order the consumer applies its plugins
        // in.
        consumerProject.plugins.withId("org.jetbrains.compose", ComposeWithIdAction(detectedComposeProjects, consumerProject))

        consumerProject.plugins.withId(
            "com.android.application",
            AndroidApplicationWithIdAction(detectedAndroidApplications, consumerProject, detectedAndroidProjects, kiteSsotPlugin, target, agpAdaptersUsable, ext, useAgp8ClassicAdapter, androidProjectsWithoutSharedClassloader)
        )

        consumerProject.plugins.withId(
            "com.android.library",
            LibraryWiringAction(detectedAndroidProjects, consumerProject, kiteSsotPlugin, target, agpAdaptersUsable, ext, useAgp8ClassicAdapter, androidProjectsWithoutSharedClassloader)
        )

        // Unlike the two classic Android handlers, this one gets no useAgp8ClassicAdapter flag but
        // does get the set of KMP Android projects without components.
        consumerProject.plugins.withId(
            "com.android.kotlin.multiplatform.library",
            KmpAndroidLibraryAction(detectedAndroidProjects, consumerProject, kiteSsotPlugin, target, agpAdaptersUsable, ext, kmpAndroidProjectsWithoutComponents, androidProjectsWithoutSharedClassloader)
        )

        // A project that applies several of these plugins is recorded by each matching handler,
        // and since the detection targets are sets a path appears only once in each.
        consumerProject.plugins.withId(
            "org.jetbrains.kotlin.multiplatform",
            KmpMultiplatformAction(detectedKmpProjects, consumerProject, kiteSsotPlugin, target, kgpAdaptersUsable, ext, kmpProjectsWithoutSharedClassloader)
        )

        // Kotlin Android and Kotlin JVM projects share the same JVM target handler.
        listOf("org.jetbrains.kotlin.android", "org.jetbrains.kotlin.jvm").forEach { id ->
            consumerProject.plugins.withId(
                id,
                KotlinJvmPluginAction(detectedKotlinJvmProjects, consumerProject, kiteSsotPlugin, target, kgpAdaptersUsable, ext, kmpProjectsWithoutSharedClassloader)
            )
        }
    }
}
