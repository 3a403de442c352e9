package io.github.solrivo.kitessot

/**
 * The report styles, each with its ANSI SGR code.
 */
internal enum class KiteSsotStyle(val code: Int) {
    KEY(1),
    OK(32),
    WARNING(33),
    ERROR(31),
}
