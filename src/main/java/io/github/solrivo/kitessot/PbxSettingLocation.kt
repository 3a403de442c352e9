package io.github.solrivo.kitessot

/**
 * A build-setting assignment: its key and the span of the assignment.
 */
data class PbxSettingLocation(val key: String, val assignmentRange: IntRange)
