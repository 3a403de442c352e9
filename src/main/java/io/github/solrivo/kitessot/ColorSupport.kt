package io.github.solrivo.kitessot

import org.gradle.api.GradleException

internal enum class ConsoleMode {
    PLAIN,
    RICH,
    AUTO,
}

/**
 * Accepts exactly "true" or "false".
 */
internal fun strictBooleanProperty(name: String, value: String): Boolean =
    when (value) {
        "true" -> true
        "false" -> false
        else -> throw GradleException("[kiteSsot] Gradle property $name must be true or false, not \"$value\".")
    }

/**
 * An explicit override wins; then NO_COLOR, the console mode, TERM=dumb and, last, whether a
 * console is attached.
 */
internal fun resolveColorSupport(
    override: Boolean?,
    noColor: String?,
    term: String?,
    mode: ConsoleMode,
    hasConsole: Boolean,
): Boolean =
    when {
        override != null -> override
        !noColor.isNullOrEmpty() -> false
        mode == ConsoleMode.PLAIN -> false
        mode == ConsoleMode.RICH -> true
        term == "dumb" -> false
        else -> hasConsole
    }
