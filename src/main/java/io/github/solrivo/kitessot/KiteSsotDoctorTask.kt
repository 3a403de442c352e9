/*
 * Logs a table of what kiteSsot detected, one aligned row per fact, followed by each problem as a
 * warning or a single success line. Unlike the check task, it never throws.
 */
package io.github.solrivo.kitessot

import org.gradle.api.tasks.TaskAction

/**
 * Prints what kiteSsot detected and the problems it sees. Never fails.
 */
public abstract class KiteSsotDoctorTask : KiteSsotDiagnosticTaskBase() {

    @TaskAction
    public fun report() {
        val console = console
        val applications = detectedAndroidApplicationProjects.get()
        val rows = mutableListOf(
            "AGP integration" to required(agpRequired.get()),
            "KGP integration" to required(kgpRequired.get()),
            "Compose integration" to required(composeRequired.get()),
            "Android applications" to applications.joinToString(", ").ifEmpty { "none" },
        )
        // Each application adds a manifest row and a res row, looked up by its index in the two
        // path lists, so those lists must be at least as long as the application list.
        applications.forEachIndexed { index, application ->
            rows += "$application manifest" to console.fileStatus(androidManifestPaths.get()[index])
            rows += "$application res" to console.fileStatus(androidResPaths.get()[index])
        }
        rows += "Desktop applications" to detectedDesktopApplicationProjects.get().joinToString(", ").ifEmpty { "none" }

        // The rows always hold the four fixed entries, so maxOf never sees an empty list.
        val width = rows.maxOf { it.first.length }
        logger.lifecycle("[kiteSsot] doctor")
        rows.forEach { (key, value) -> logger.lifecycle(console.row(key, value, width, "  ")) }
        if (problems.isEmpty()) {
            logger.lifecycle(console.paint("[kiteSsot] No problems found.", KiteSsotStyle.OK))
        } else {
            problems.forEach { logger.lifecycle(console.paint(it, KiteSsotStyle.WARNING)) }
        }
    }

    private fun required(needed: Boolean): String = if (needed) "required" else "not required"
}
