/*
 * Holds the splash-screen DSL: Gradle-managed image and color properties, a dark variant, an
 * Android corner with a theme, fixed iOS and desktop references, and a rewrite block. Nested
 * objects are created once through ObjectFactory, so Gradle implements their abstract properties.
 * Each block function runs the caller's action on that single instance, so repeated blocks add to
 * the same object.
 */
package io.github.solrivo.kitessot

import javax.inject.Inject

import org.gradle.api.Action
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.Property

/** Scope for the splash-screen block. */
public abstract class KiteSplashScope @Inject constructor(objects: ObjectFactory) : KiteFlowScope() {
    public abstract val image: RegularFileProperty
    public abstract val backgroundColor: Property<String>

    public val dark: DarkVariant = objects.newInstance(DarkVariant::class.java)
    public fun dark(action: Action<in DarkVariant>) {
        action.execute(dark)
    }

    public val android: AndroidCorner = objects.newInstance(AndroidCorner::class.java)
    public fun android(action: Action<in AndroidCorner>) {
        action.execute(android)
    }

    /**
     * The iOS and desktop references are anonymous objects that expose only a platform, so nothing
     * else can be configured for them here.
     */
    public val ios: KitePlatformRef = object : KitePlatformRef {
        override val platform: KitePlatform = KitePlatform.IOS
    }

    public val desktop: KitePlatformRef = object : KitePlatformRef {
        override val platform: KitePlatform = KitePlatform.DESKTOP
    }

    internal abstract val declared: Property<Boolean>

    /** Internal: set when a [rewrite] block was declared. */
    internal abstract val rewriteArmed: Property<Boolean>

    internal val rewriteSpec: KiteSplashRewrite = objects.newInstance(KiteSplashRewrite::class.java)
    /**
     * The flag is armed before the action runs, so an empty rewrite block is still recorded as
     * declared.
     */
    public fun rewrite(action: Action<in KiteSplashRewrite>) {
        rewriteArmed.set(true)
        action.execute(rewriteSpec)
    }

    public abstract class DarkVariant {
        public abstract val image: RegularFileProperty
        public abstract val backgroundColor: Property<String>
    }

    public abstract class AndroidCorner : KitePlatformRef {
        /**
         * The platform is final and fixed to ANDROID, so subclasses cannot change it.
         */
        public final override val platform: KitePlatform = KitePlatform.ANDROID
        public abstract val theme: Property<String>
    }

    public abstract class KiteSplashRewrite
}
