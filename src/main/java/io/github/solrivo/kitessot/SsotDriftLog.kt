package io.github.solrivo.kitessot

import org.gradle.api.Project

/**
 * Collects the values whose build-script setting differs from the SSoT, and reports them in one
 * warning per module.
 */
internal class SsotDriftLog(private val project: Project) {

    private val drifts = mutableListOf<String>()

    /**
     * A value the script left unset is no drift.
     */
    fun observe(name: String, current: Any?, declared: Any) {
        if (current != null && current != declared) {
            drifts += "$name = $current in the build script, $declared in kiteSsot"
        }
    }

    fun report() {
        if (drifts.isEmpty()) return
        project.logger.warn(
            "[kiteSsot] ${project.path}: the build script differs from the SSoT, which wins: " +
                drifts.joinToString("; ")
        )
    }
}
