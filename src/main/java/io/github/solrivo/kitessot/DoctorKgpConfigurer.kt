/*
 * Action that sets a doctor task's kgpRequired property from a flag captured at construction.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Action

internal class DoctorKgpConfigurer(
    private val needsKgpIntegration: Boolean,
) : Action<KiteSsotDoctorTask> {

    override fun execute(task: KiteSsotDoctorTask) {
        task.kgpRequired.set(needsKgpIntegration)
    }
}
