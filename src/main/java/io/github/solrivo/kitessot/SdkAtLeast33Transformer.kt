/*
 * Gradle transformer reporting whether an SDK level is 33 or higher.
 */
package io.github.solrivo.kitessot

import org.gradle.api.Transformer

internal object SdkAtLeast33Transformer : Transformer<Boolean, Int> {
    override fun transform(value: Int): Boolean = value >= 33
}
