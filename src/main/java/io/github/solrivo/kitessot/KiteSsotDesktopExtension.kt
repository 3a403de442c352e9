/*
 * Desktop platform reference holding the Linux package name, an upgrade-UUID flag and an internal
 * configured marker.
 */
package io.github.solrivo.kitessot

import org.gradle.api.provider.Property

public abstract class KiteSsotDesktopExtension : KitePlatformRef {

    final override val platform: KitePlatform = KitePlatform.DESKTOP

    internal abstract val configured: Property<Boolean>

    public abstract val linuxPackageName: Property<String>

    public abstract val deriveUpgradeUuid: Property<Boolean>
}
