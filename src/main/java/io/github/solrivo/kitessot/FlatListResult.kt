/*
 * Pairs a list of string values with an optional error message, which defaults to null.
 */
package io.github.solrivo.kitessot

internal data class FlatListResult(
    val values: List<String>,
    val error: String? = null,
)
