/*
 * Builds an ordered, human-readable list of the steps a run would take, derived from the
 * extension's effective flags. With every flag off, the list is empty.
 */
package io.github.solrivo.kitessot

import java.util.concurrent.Callable

internal class PlanStepsCallable(private val extension: KiteSsotExtension) : Callable<List<String>> {

    override fun call(): List<String> {
        val steps = mutableListOf<String>()

        if (extension.effectiveSyncIos.get() && extension.effectiveSanitizeIosProject.get()) {
            steps += "sanitize source Info.plist in the iOS text transaction"
        }
        if (extension.effectiveSyncIos.get()) steps += "migrate selected Xcode build settings"
        if (extension.effectiveSyncIos.get() && extension.effectivePropagateSharedModule.get()) {
            steps += "migrate explicit Pod/Swift module references"
        }
        if (extension.effectiveSyncIos.get() && extension.effectivePropagateLogo.get()) {
            steps += "install iOS AppIcon assets"
        }
        // Android launcher assets depend only on logo propagation, whether or not iOS sync is on.
        if (extension.effectivePropagateLogo.get()) steps += "install Android launcher assets"
        if (extension.effectiveTakeOverLegacyIcons.get()) {
            steps += "transactionally take over legacy Android logo artifacts"
        }
        // Unlike the other iOS steps, the splash step depends only on effectiveIosSplash and not
        // on effectiveSyncIos.
        if (extension.effectiveIosSplash.get()) steps += "install iOS splash launch-screen assets"

        return steps
    }
}
