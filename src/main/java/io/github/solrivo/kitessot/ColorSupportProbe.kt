/*
 * Gathers the inputs for a color decision and passes them to resolveColorSupport: an optional
 * kitessot.color Gradle property parsed strictly as a boolean, the NO_COLOR and TERM environment
 * variables, Gradle's console output mode, and whether a JVM console is attached.
 */
package io.github.solrivo.kitessot

import java.util.concurrent.Callable

import org.gradle.api.Project
import org.gradle.api.logging.configuration.ConsoleOutput

internal class ColorSupportProbe(private val target: Project) : Callable<Boolean> {

    override fun call(): Boolean {
        val gradleProperty = target.providers.gradleProperty("kitessot.color").orNull
        val override =
            gradleProperty?.let { strictBooleanProperty("kitessot.color", it) }
        val noColor = target.providers.environmentVariable("NO_COLOR").orNull
        val term = target.providers.environmentVariable("TERM").orNull
        val consoleOutput = target.gradle.startParameter.consoleOutput
        // Plain maps to PLAIN and Rich or Verbose map to RICH; any other mode, such as Auto,
        // becomes AUTO.
        val mode = when (consoleOutput) {
            ConsoleOutput.Plain -> ConsoleMode.PLAIN
            ConsoleOutput.Rich, ConsoleOutput.Verbose -> ConsoleMode.RICH
            else -> ConsoleMode.AUTO
        }

        return resolveColorSupport(override, noColor, term, mode, System.console() != null)
    }
}
