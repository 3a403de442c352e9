package io.github.solrivo.kitessot

import org.gradle.api.provider.Property

/**
 * Flags selecting which `kiteSsot` values are propagated.
 */
abstract class KiteSsotPropagateExtension {
    /** Whether to propagate the app name. */
    abstract val appName: Property<Boolean>
    /** Whether to propagate the bundle id. */
    abstract val bundleId: Property<Boolean>
    /** Whether to propagate the version. */
    abstract val version: Property<Boolean>
    /** Whether to propagate the locales. */
    abstract val locales: Property<Boolean>
}
