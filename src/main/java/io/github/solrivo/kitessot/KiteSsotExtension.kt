package io.github.solrivo.kitessot

import javax.inject.Inject

import org.gradle.api.Action
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Property
import org.gradle.api.provider.Provider

/**
 * The root `kiteSsot { }` block: the single source of truth for every module of the build.
 */
public abstract class KiteSsotExtension @Inject constructor(objects: ObjectFactory) {

    /** Java version for every Kotlin and Java compilation, e.g. "17". Unset applies nothing. */
    public abstract val jvmTarget: Property<String>

    /** Whether the Android SDK levels are applied; true when unset. */
    public abstract val applySdkLevels: Property<Boolean>

    /** Wires even when AGP or KGP is of an unsupported version; false when unset. */
    public abstract val ignoreVersionGuards: Property<Boolean>

    /** Opts Kotlin/Native compilations in to the cinterop APIs; false when unset. */
    public abstract val nativeOptInsEnabled: Property<Boolean>

    public val android: KiteSsotAndroidExtension = objects.newInstance(KiteSsotAndroidExtension::class.java)

    public fun android(action: Action<in KiteSsotAndroidExtension>) {
        action.execute(android)
    }

    public val desktop: KiteSsotDesktopExtension = objects.newInstance(KiteSsotDesktopExtension::class.java)

    /**
     * Marks the block configured before the action runs, so even an empty desktop block counts.
     */
    public fun desktop(action: Action<in KiteSsotDesktopExtension>) {
        desktop.configured.set(true)
        action.execute(desktop)
    }

    internal val effectiveJvmTarget: Provider<String>
        get() = jvmTarget

    internal val effectiveApplySdkLevels: Provider<Boolean>
        get() = applySdkLevels.orElse(true)

    internal val effectiveIgnoreVersionGuards: Provider<Boolean>
        get() = ignoreVersionGuards.orElse(false)

    internal val effectiveNativeOptInsEnabled: Provider<Boolean>
        get() = nativeOptInsEnabled.orElse(false)
}
