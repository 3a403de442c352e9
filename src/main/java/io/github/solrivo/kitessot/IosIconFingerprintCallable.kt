/*
 * Yields "disabled" unless both iOS sync and logo propagation are on. Otherwise it fingerprints
 * the foreground file, the optional background file and the background color, each null when
 * absent, under the iOS renderer tag.
 */
package io.github.solrivo.kitessot

import java.util.concurrent.Callable

internal class IosIconFingerprintCallable(private val ext: KiteSsotExtension) : Callable<String> {
    override fun call(): String =
        if (ext.effectiveSyncIos.get() && ext.effectivePropagateLogo.get()) {
            logoInputFingerprintForFiles(
                "ios-appicon-renderer-v1",
                ext.effectiveLogoForeground.get().asFile,
                ext.effectiveLogoBackground.orNull?.asFile,
                ext.effectiveLogoBackgroundColor.orNull,
            )
        } else {
            "disabled"
        }
}
