/*
 * True when native opt-ins, the IO worker or BuildConfig is enabled; evaluation stops at the first
 * true flag.
 */
package io.github.solrivo.kitessot

import java.util.concurrent.Callable

internal class NativeFeaturesEnabledCallable(private val ext: KiteSsotExtension) : Callable<Boolean> {
    override fun call(): Boolean =
        ext.effectiveNativeOptInsEnabled.get() ||
            ext.effectiveIoWorkerEnabled.get() ||
            ext.effectiveBuildConfigEnabled.get()
}
