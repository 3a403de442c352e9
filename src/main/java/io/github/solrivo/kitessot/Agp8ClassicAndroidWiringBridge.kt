package io.github.solrivo.kitessot

import org.gradle.api.Project

/**
 * Holds what AGP 8 alone has, a library's `defaultConfig.targetSdk`, which AGP 9 removed; the
 * rest is [ClassicAndroidWiring]'s.
 */
internal object Agp8ClassicAndroidWiringBridge {
    fun wireApplication(project: Project, ext: KiteSsotExtension, resilient: Boolean) {
        ClassicAndroidWiring.wireApplication(project, ext, resilient)
    }

    @Suppress("DEPRECATION")
    fun wireLibrary(project: Project, ext: KiteSsotExtension, resilient: Boolean) {
        ClassicAndroidWiring.wireLibrary(project, ext, resilient) { dsl, drift ->
            ClassicAndroidWiring.assign(drift, "targetSdk", ext.android.targetSdk, dsl.defaultConfig.targetSdk) {
                dsl.defaultConfig.targetSdk = it
            }
        }
    }
}
