/*
 * Android platform reference that carries compile, min and target SDK levels and an NDK string as
 * Gradle properties.
 */
package io.github.solrivo.kitessot

import org.gradle.api.provider.Property

public abstract class KiteSsotAndroidExtension : KitePlatformRef {

    final override val platform: KitePlatform = KitePlatform.ANDROID

    public abstract val compileSdk: Property<Int>

    public abstract val minSdk: Property<Int>

    public abstract val targetSdk: Property<Int>

    public abstract val ndk: Property<String>

    /**
     * Sets only the arguments that are passed: sdk(min = 24) updates minSdk and leaves the target
     * and compile SDK as they were.
     */
    public fun sdk(
        min: Int? = null,
        target: Int? = null,
        compile: Int? = null,
    ) {
        if (min != null) minSdk.set(min)
        if (target != null) targetSdk.set(target)
        if (compile != null) compileSdk.set(compile)
    }
}
