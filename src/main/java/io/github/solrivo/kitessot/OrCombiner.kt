package io.github.solrivo.kitessot

import java.util.function.BiFunction

/**
 * Logical OR of two booleans, shaped as a BiFunction for combining values.
 */
internal object OrCombiner : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(a: Boolean, b: Boolean): Boolean = a || b
}
