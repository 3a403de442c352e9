package io.github.solrivo.kitessot

import com.android.build.api.dsl.KotlinMultiplatformAndroidLibraryExtension
import com.android.build.api.variant.KotlinMultiplatformAndroidComponentsExtension
import org.gradle.api.Project

/**
 * Applies the SSoT SDK levels onto the KMP Android-library DSL, via the Variant API's `finalizeDsl`
 * callback, so the SSoT values are set after the build script's own declarations.
 *
 * Returns `false` when the KMP Android components extension isn't present, so the caller can react
 * instead of silently doing nothing.
 */
internal object KmpAndroidLibraryWiring {
    fun apply(project: Project, ext: KiteSsotExtension, resilient: Boolean): Boolean {
        val components = project.extensions.findByType(
            KotlinMultiplatformAndroidComponentsExtension::class.java
        ) ?: return false

        // Runs after the build script's own DSL, so the SSoT values below overwrite what the
        // script set.
        components.finalizeDsl { dsl: KotlinMultiplatformAndroidLibraryExtension ->
            val drift = SsotDriftLog(project)
            wireValueGroup(project, resilient, "the SDK levels") {
                if (ext.effectiveApplySdkLevels.get()) {
                    val sdk = ext.android
                    // When absent, the script's own compileSdk stays untouched.
                    if (sdk.compileSdk.isPresent) {
                        val target = sdk.compileSdk.get()
                        // Observed before the assignment, so drift compares the script's value
                        // against the SSoT one.
                        drift.observe("compileSdk", current = dsl.compileSdk, declared = target)
                        dsl.compileSdk = target
                    }
                    if (sdk.minSdk.isPresent) {
                        val target = sdk.minSdk.get()
                        drift.observe("minSdk", current = dsl.minSdk, declared = target)
                        dsl.minSdk = target
                    }
                    // Only logged at info level, because this DSL has no place to put these
                    // values.
                    if (sdk.targetSdk.isPresent || sdk.ndk.isPresent) {
                        project.logger.info(
                            "[kiteSsot] ${project.path}: targetSdk/ndkVersion ignored: " +
                                "the KMP Android library DSL exposes neither."
                        )
                    }
                }
            }
            // Reported once per callback, after every observation in the group.
            drift.report()
        }
        return true
    }
}
