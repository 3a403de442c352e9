/*
 * After evaluation, passes the extension's effective JVM target, normalized through JavaVersion,
 * to KotlinJvmTargetWiring for the captured consumer project, and skips wiring if no target is
 * set.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.JavaVersion
import org.gradle.api.Project

internal class KotlinJvmTargetAfterEvaluate(
    private val ext: KiteSsotExtension,
    private val consumerProject: Project,
) : Action<Project> {
    override fun execute(project: Project) {
        // The target comes from the shared extension, so every project this runs for receives the
        // same value.
        ext.effectiveJvmTarget.orNull?.let { version ->
            KotlinJvmTargetWiring.apply(
                consumerProject,
                JavaVersion.toVersion(validateJavaVersion(version)).toString(),
            )
        }
    }
}
