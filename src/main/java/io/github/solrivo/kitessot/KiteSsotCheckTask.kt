/*
 * Throws every problem found by the base class in one exception, one per line, and logs the
 * passing line only when the list is empty.
 */
package io.github.solrivo.kitessot

import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

/**
 * Fails when a required integration is unavailable.
 */
public abstract class KiteSsotCheckTask : KiteSsotDiagnosticTaskBase() {

    @TaskAction
    public fun check() {
        if (problems.isNotEmpty()) {
            throw GradleException(problems.joinToString("\n"))
        }
        logger.lifecycle(console.paint("[kiteSsot] Check passed: every required integration is available.", KiteSsotStyle.OK))
    }
}
