/*
 * Checks each detected Android application for src/main/AndroidManifest.xml under its project
 * directory. It logs one aligned found-or-missing row per application, then either fails naming
 * every missing manifest or logs success.
 */
package io.github.solrivo.kitessot

import java.io.File

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

/**
 * Fails when an Android application has no src/main/AndroidManifest.xml.
 */
public abstract class KiteSsotVerifyTask : DefaultTask() {

    @get:Input
    public abstract val androidApplicationProjects: ListProperty<String>

    @get:Input
    public abstract val androidAppDirectories: ListProperty<String>

    /** Whether the report is coloured; not an input, so it never makes the task out of date. */
    @get:Internal
    public abstract val colored: Property<Boolean>

    @TaskAction
    public fun verify() {
        val console = KiteSsotConsole(colored.getOrElse(false))
        // Pairs each project path with its directory by position; zip stops at the shorter list,
        // so an extra entry in either list is dropped.
        val manifests = androidApplicationProjects.get().zip(androidAppDirectories.get()) { application, directory ->
            application to File(directory, "src/main/AndroidManifest.xml")
        }
        // With no applications the width is 0, no rows are logged, and the task logs success.
        val width = manifests.maxOfOrNull { it.first.length } ?: 0
        manifests.forEach { (application, manifest) ->
            logger.lifecycle(console.row(application, console.fileStatus(manifest.path), width, "  "))
        }
        val missing = manifests.filterNot { it.second.exists() }
        if (missing.isNotEmpty()) {
            // All missing manifests go into one exception, each named by its project and the path
            // that was looked for.
            throw GradleException(
                "[kiteSsot] Android applications without src/main/AndroidManifest.xml: " +
                    missing.joinToString(", ") { (application, manifest) -> "$application (${manifest.path})" }
            )
        }
        logger.lifecycle(console.paint("[kiteSsot] Every Android application has its manifest.", KiteSsotStyle.OK))
    }
}
