package io.github.solrivo.kitessot

import org.gradle.api.GradleException
import org.gradle.api.JavaVersion

/**
 * Returns [value] when Gradle reads it as a Java version, and fails with a kiteSsot message
 * otherwise.
 */
internal fun validateJavaVersion(value: String): String {
    try {
        JavaVersion.toVersion(value)
    } catch (invalid: IllegalArgumentException) {
        throw GradleException(
            "[kiteSsot] jvmTarget = \"$value\" is not a Java version; use one such as \"17\" or \"1.8\".",
            invalid,
        )
    }
    return value
}
