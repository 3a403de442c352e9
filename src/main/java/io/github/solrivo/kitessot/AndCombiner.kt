/*
 * Combines two booleans with logical AND, for BiFunction-based zipping.
 */
package io.github.solrivo.kitessot

import java.util.function.BiFunction

internal object AndCombiner : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(a: Boolean, b: Boolean): Boolean = a && b
}
