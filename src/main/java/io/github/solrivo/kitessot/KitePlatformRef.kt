package io.github.solrivo.kitessot

/**
 * A DSL block that belongs to one platform.
 */
public interface KitePlatformRef {
    public val platform: KitePlatform
}
