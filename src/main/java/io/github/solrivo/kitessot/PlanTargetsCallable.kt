/*
 * Lists the filesystem paths a planned run may write or lock, based on the extension's effective
 * flags, the root project and the Android resource directories the caller supplies. Paths come out
 * in a fixed order grouped by feature. Text targets go through addTextTarget, which also adds a
 * .kitessot.bak sibling path when backups are enabled.
 */
package io.github.solrivo.kitessot

import java.io.File
import java.util.concurrent.Callable

import org.gradle.api.Project

internal class PlanTargetsCallable(
    private val extension: KiteSsotExtension,
    private val root: Project,
    private val androidResourceDirectories: List<File>,
) : Callable<List<String>> {

    override fun call(): List<String> {
        val targets = mutableListOf<String>()
        if (extension.effectiveSyncIos.get()) {
            addTextTarget(targets, extension, extension.effectiveIosPbxproj.get().asFile)
            // The rewrite lock always sits under the root project's .gradle directory, wherever
            // the pbxproj is located.
            targets += root.layout.projectDirectory
                .file(".gradle/kitessot/rewrite.lock")
                .asFile
                .path
        }
        // Info.plist is listed when sanitizing or when writing splash assets, but only while iOS
        // sync is on.
        if (
            extension.effectiveSyncIos.get() &&
            (extension.effectiveSanitizeIosProject.get() || extension.effectiveIosSplash.get())
        ) {
            addTextTarget(targets, extension, extension.effectiveIosInfoPlist.get().asFile)
        }
        if (extension.effectiveIosSplash.get()) {
            // Splash paths are derived from the AppIcon directory's parent and from whether a dark
            // splash image is configured. This block is not gated on iOS sync.
            val iosParent = extension.effectiveIosAppIconDirectory.get().asFile.parentFile
            iosSplashOwnedPaths(iosParent, extension.effectiveSplashDarkImage.isPresent)
                .forEach { targets += it.path }
        }
        if (extension.effectiveSyncIos.get() && extension.effectivePropagateSharedModule.get()) {
            addTextTarget(targets, extension, extension.effectiveIosPodfile.get().asFile)
            targets += extension.effectiveIosAppDirectory.get().asFile.path
        }
        if (extension.effectiveSyncIos.get() && extension.effectivePropagateLogo.get()) {
            val iosAppIcon = extension.effectiveIosAppIconDirectory.get().asFile
            targets += iosAppIcon.path
            val identity = SyncIosLogoTask.catalogIdentity(root.projectDir, iosAppIcon)
            // Ownership metadata sits two levels above the icon set, falling back to closer ancestors.
            val scope = iosAppIcon.parentFile?.parentFile ?: iosAppIcon.parentFile ?: iosAppIcon
            // For example, icons at /p/iosApp/Assets.xcassets/AppIcon.appiconset give the scope
            // /p/iosApp, so the tracker is /p/iosApp/.kitessot/<identity>/owned-files-v1, plus a
            // .lock sibling.
            val tracker = scope.resolve(".kitessot/$identity")
                .resolve("owned-files-v1")
            targets += tracker.path
            targets += "${tracker.path}.lock"
            if (extension.effectiveBackups.get()) {
                // The iOS icon recovery folder uses the same catalog identity but sits under the
                // root project.
                targets += root.projectDir.resolve(
                    ".kitessot/recovery/ios-appicon/$identity"
                ).path
            }
        }
        if (
            extension.effectivePropagateLogo.get() ||
            extension.effectiveTakeOverLegacyIcons.get()
        ) {
            androidResourceDirectories.forEach { resource ->
                targets += resource.path
                // Each resource directory gets its own tracker in its parent's .kitessot folder;
                // for example, /m/src/main/res gives
                // /m/src/main/.kitessot/android-logo-owned-files-v1.
                val tracker = resource.parentFile.resolve(
                    ".kitessot/android-logo-owned-files-v1"
                )
                targets += tracker.path
                targets += "${tracker.path}.lock"
            }
        }
        if (extension.effectiveTakeOverLegacyIcons.get()) {
            val recovery = root.projectDir.resolve(".kitessot/recovery/android-logo")
            targets += recovery.path
            targets += recovery.resolve("removal-provenance.tsv").path
            targets += recovery.resolve(".migration.lock").path
        }
        return targets
    }

    private fun addTextTarget(targets: MutableList<String>, ext: KiteSsotExtension, file: File) {
        targets += file.path
        if (ext.effectiveBackups.get()) {
            targets += "${file.path}.kitessot.bak"
        }
    }
}
