package io.github.solrivo.kitessot

/**
 * The located build-setting assignments per configuration span, plus errors.
 */
internal data class PbxSettingsResult(
    val byConfig: Map<IntRange, Map<String, List<PbxSettingLocation>>>,
    val errors: List<String>
)
