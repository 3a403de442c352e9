package io.github.solrivo.kitessot

import com.android.build.api.dsl.ApplicationExtension
import com.android.build.api.dsl.CommonExtension
import com.android.build.api.dsl.LibraryExtension
import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.android.build.api.variant.LibraryAndroidComponentsExtension
import org.gradle.api.JavaVersion
import org.gradle.api.Project
import org.gradle.api.provider.Provider

/**
 * Applies the SSoT values onto the Android application and library DSL in `finalizeDsl`, so they
 * are set after the build script's own declarations. It links only what AGP 8 and 9 both have;
 * [Agp8ClassicAndroidWiringBridge] holds what AGP 8 alone has.
 */
internal object ClassicAndroidWiring {
    fun wireApplication(project: Project, ext: KiteSsotExtension, resilient: Boolean) {
        project.extensions.getByType(ApplicationAndroidComponentsExtension::class.java)
            .finalizeDsl { dsl: ApplicationExtension ->
                wire(project, ext, resilient, dsl) { drift ->
                    assign(drift, "targetSdk", ext.android.targetSdk, dsl.defaultConfig.targetSdk) {
                        dsl.defaultConfig.targetSdk = it
                    }
                }
            }
    }

    /**
     * [libraryTargetSdk] wires a library's targetSdk where the AGP version still has one.
     */
    fun wireLibrary(
        project: Project,
        ext: KiteSsotExtension,
        resilient: Boolean,
        libraryTargetSdk: (LibraryExtension, SsotDriftLog) -> Unit = { _, _ -> },
    ) {
        project.extensions.getByType(LibraryAndroidComponentsExtension::class.java)
            .finalizeDsl { dsl: LibraryExtension ->
                wire(project, ext, resilient, dsl) { drift -> libraryTargetSdk(dsl, drift) }
            }
    }

    /**
     * An absent SSoT value leaves the script's own; a present one is observed for drift before it
     * is set.
     */
    fun <T : Any> assign(drift: SsotDriftLog, name: String, declared: Provider<T>, current: T?, set: (T) -> Unit) {
        if (!declared.isPresent) return
        val value = declared.get()
        drift.observe(name, current, value)
        set(value)
    }

    private fun wire(
        project: Project,
        ext: KiteSsotExtension,
        resilient: Boolean,
        dsl: CommonExtension<*, *, *, *, *, *>,
        targetSdk: (SsotDriftLog) -> Unit,
    ) {
        val drift = SsotDriftLog(project)
        wireValueGroup(project, resilient, "the SDK levels") {
            if (ext.effectiveApplySdkLevels.get()) {
                val sdk = ext.android
                assign(drift, "compileSdk", sdk.compileSdk, dsl.compileSdk) { dsl.compileSdk = it }
                assign(drift, "minSdk", sdk.minSdk, dsl.defaultConfig.minSdk) { dsl.defaultConfig.minSdk = it }
                targetSdk(drift)
                assign(drift, "ndkVersion", sdk.ndk, dsl.ndkVersion) { dsl.ndkVersion = it }
            }
        }
        // Java compiles with the same version as Kotlin, so KGP's JVM-target check passes.
        wireValueGroup(project, resilient, "the JVM target") {
            ext.effectiveJvmTarget.orNull?.let { version ->
                val javaVersion = JavaVersion.toVersion(validateJavaVersion(version))
                dsl.compileOptions.sourceCompatibility = javaVersion
                dsl.compileOptions.targetCompatibility = javaVersion
            }
        }
        drift.report()
    }
}
