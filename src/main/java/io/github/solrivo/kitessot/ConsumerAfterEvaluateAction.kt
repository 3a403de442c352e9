package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.JavaVersion
import org.gradle.api.Project
import org.gradle.api.plugins.JavaPluginExtension

/**
 * Gives the Java compile tasks of Kotlin JVM and KMP modules the SSoT JVM target, so that KGP's
 * JVM-target check sees matching Java and Kotlin targets. Android modules get theirs through
 * compileOptions in the Android wiring.
 */
internal class ConsumerAfterEvaluateAction(
    private val ext: KiteSsotExtension,
    private val consumerProject: Project,
    private val kiteSsotPlugin: KiteSsotPlugin,
    private val target: Project,
) : Action<Project> {
    override fun execute(project: Project) {
        if (kiteSsotPlugin.isResilientDiagnosticInvocation(target)) return
        val plugins = consumerProject.plugins
        if (!plugins.hasPlugin("org.jetbrains.kotlin.jvm") && !plugins.hasPlugin("org.jetbrains.kotlin.multiplatform")) return
        val java = consumerProject.extensions.findByType(JavaPluginExtension::class.java) ?: return
        ext.effectiveJvmTarget.orNull?.let { version ->
            val javaVersion = JavaVersion.toVersion(validateJavaVersion(version))
            java.sourceCompatibility = javaVersion
            java.targetCompatibility = javaVersion
        }
    }
}
