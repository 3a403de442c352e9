package io.github.solrivo.kitessot

import org.gradle.api.Project

/**
 * Runs one group of wiring. In a resilient diagnostic run a failure becomes a warning, so the
 * diagnostic tasks still run; any other run fails on it.
 */
internal fun wireValueGroup(project: Project, resilient: Boolean, label: String, block: () -> Unit) {
    try {
        block()
    } catch (failure: Exception) {
        if (!resilient) throw failure
        project.logger.warn("[kiteSsot] ${project.path}: could not wire $label: ${failure.message}")
    }
}
