package io.github.solrivo.kitessot

/**
 * The platforms that a `kiteSsot` block can describe.
 */
public enum class KitePlatform {
    ANDROID,
    DESKTOP,
}
