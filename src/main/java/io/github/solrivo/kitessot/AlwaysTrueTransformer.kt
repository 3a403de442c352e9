/*
 * Gradle transformer mapping every input string, empty included, to true.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Transformer

internal object AlwaysTrueTransformer : Transformer<Boolean, String> {
    override fun transform(value: String): Boolean = true
}
