package io.github.solrivo.kitessot

/**
 * Spans of the application targets' XCBuildConfigurations, the target
 * names, and any errors met while resolving them.
 */
internal data class PbxTargetScopeResult(
    val spans: List<IntRange>,
    val targetNames: List<String>,
    val errors: List<String>
)
