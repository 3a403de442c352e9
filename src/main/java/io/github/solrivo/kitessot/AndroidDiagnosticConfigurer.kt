/*
 * Copies the detected-project lists, paths derived from the manifest and resource directories, and
 * the integration-requirement flags into a diagnostic task's properties when the action runs
 * against that task. Each directory in the two lists yields exactly one path, so the output lists
 * keep input order and size. For example, a directory /app gives /app/src/main/AndroidManifest.xml
 * and /app/src/main/res.
 */
package io.github.solrivo.kitessot

import java.io.File
import java.util.LinkedHashSet

import org.gradle.api.Action

internal class AndroidDiagnosticConfigurer(
    private val detectedAndroidApplications: LinkedHashSet<String>,
    private val manifestDirectories: List<File>,
    private val resourceDirectories: List<File>,
    private val diagnosticNeedsAndroidIntegration: Boolean,
    private val diagnosticNeedsKgpIntegration: Boolean,
    private val diagnosticNeedsComposeIntegration: Boolean,
    private val detectedDesktopApplications: List<String>,
) : Action<KiteSsotDiagnosticTaskBase> {

    override fun execute(task: KiteSsotDiagnosticTaskBase) {
        // The set is copied to a list so the task receives its insertion order as a plain list.
        task.detectedAndroidApplicationProjects.set(detectedAndroidApplications.toList())
        task.androidManifestPaths.set(
            manifestDirectories.map { directory ->
                directory.resolve("src/main/AndroidManifest.xml").path
            }
        )
        task.androidResPaths.set(
            resourceDirectories.map { directory -> directory.resolve("src/main/res").path }
        )
        task.agpRequired.set(diagnosticNeedsAndroidIntegration)
        task.kgpRequired.set(diagnosticNeedsKgpIntegration)
        task.composeRequired.set(diagnosticNeedsComposeIntegration)
        task.detectedDesktopApplicationProjects.set(detectedDesktopApplications)
    }
}
