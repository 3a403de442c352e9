/*
 * Fingerprints the Android logo inputs, returning "disabled" when logo propagation is off.
 */
package io.github.solrivo.kitessot

import java.util.concurrent.Callable

internal class LogoFingerprintCallable(private val ext: KiteSsotExtension) : Callable<String> {
    override fun call(): String {
        if (!ext.effectivePropagateLogo.get()) return "disabled"
        val renderer = "android-logo-renderer-v1"
        // Two derived settings join the files and color in the fingerprint. emitMonochrome is true
        // only when compileSdk is set and at least 33, and an unset SDK gives false. safeZoneRatio
        // is the safe-zone value rendered as a Double string.
        return logoInputFingerprintForFiles(
            renderer,
            ext.effectiveLogoForeground.get().asFile,
            ext.effectiveLogoBackground.orNull?.asFile,
            ext.effectiveLogoBackgroundColor.orNull,
            mapOf(
                "emitMonochrome" to (ext.android.compileSdk.orNull?.let { it >= 33 } == true).toString(),
                "safeZoneRatio" to ext.effectiveLogoSafeZone.get().toDouble().toString(),
            ),
        )
    }
}
