/*
 * Holds one parsed object: its id, text span and assignments.
 */
package io.github.solrivo.kitessot

internal data class PbxObject(val id: String, val span: IntRange, val assignments: List<Assignment>)
