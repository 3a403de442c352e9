package io.github.solrivo.kitessot

/**
 * Span of a PBX list assignment, with its values.
 */
internal data class PbxListLocation(val assignmentRange: IntRange, val values: List<String>)
