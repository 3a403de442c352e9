/*
 * Configuration action that copies the constructor flag into the kgpRequired property of
 * KiteSsotCheckTask.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action

internal class KiteSsotCheckConfigureAction(
    private val needsKgpIntegration: Boolean,
) : Action<KiteSsotCheckTask> {
    override fun execute(task: KiteSsotCheckTask) {
        task.kgpRequired.set(needsKgpIntegration)
    }
}
