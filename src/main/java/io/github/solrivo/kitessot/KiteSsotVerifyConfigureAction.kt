/*
 * Fills the KiteSsotVerifyTask inputs with the given application project names and with the
 * manifest directories as File.path strings, keeping list order.
 */
package io.github.solrivo.kitessot

import java.io.File

import org.gradle.api.Action

internal class KiteSsotVerifyConfigureAction(
    private val diagnosticApplications: List<String>,
    private val manifestDirectories: List<File>,
) : Action<KiteSsotVerifyTask> {
    override fun execute(task: KiteSsotVerifyTask) {
        task.androidApplicationProjects.set(diagnosticApplications)
        task.androidAppDirectories.set(manifestDirectories.map { it.path })
    }
}
