package io.github.solrivo.kitessot

/**
 * Parses a `project.pbxproj` into an object graph and answers scoped
 * questions about it.
 */
class PbxprojAnalysis private constructor(private val graph: ObjectGraph) {

    /**
     * Errors found while building the object graph.
     */
    internal fun structuralErrors(): List<String> = graph.errors

    /**
     * Keeps the graph's keys, mapping each to that object's text span.
     */
    internal fun objectSpans(): Map<String, IntRange> = graph.objects.mapValues { it.value.span }

    /**
     * Application-target XCBuildConfiguration spans, or errors when the
     * target cannot be identified.
     */
    internal fun resolveApplicationBuildConfigSpans(
        requestedTargetNames: Set<String> = emptySet()
    ): PbxTargetScopeResult =
        resolveApplicationBuildConfigSpansFromGraph(graph, requestedTargetNames)

    /**
     * Locates the named build settings within the given XCBuildConfiguration spans.
     */
    internal fun locateBuildSettings(configSpans: List<IntRange>, keys: Set<String>): PbxSettingsResult =
        locateBuildSettingsFromGraph(graph, configSpans, keys)

    /**
     * Locates the PBX list assignments named [key], with any errors.
     */
    internal fun locatePbxLists(key: String): Pair<List<PbxListLocation>, List<String>> =
        locatePbxListsFromGraph(graph, key)

    /**
     * The constructor is private, so parse is the only way to create an analysis.
     */
    companion object {
        /**
         * Parses the pbxproj text into its object graph.
         */
        internal fun parse(text: String): PbxprojAnalysis = PbxprojAnalysis(objectGraph(text))
    }
}
