/*
 * Holds the inputs that the doctor and check tasks share, which the plugin configures once all
 * projects are evaluated, and derives from them the list of problems. The problems are computed
 * once, on first use, from the three required flags and KiteSsotPlugin's classloader probes. The
 * console is rebuilt on each access from the colored flag, and is plain when that flag is unset.
 */
package io.github.solrivo.kitessot

import java.io.File

import org.gradle.api.DefaultTask
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Internal

/**
 * What the diagnostic tasks share: the detection results and the problems found in them.
 */
public abstract class KiteSsotDiagnosticTaskBase : DefaultTask() {

    /**
     * Project paths of the Android applications in detection order; the doctor task reads the
     * manifest and res path lists at the same index as this list.
     */
    @get:Input
    public abstract val detectedAndroidApplicationProjects: ListProperty<String>

    @get:Input
    public abstract val androidManifestPaths: ListProperty<String>

    @get:Input
    public abstract val androidResPaths: ListProperty<String>

    @get:Input
    public abstract val agpRequired: Property<Boolean>

    @get:Input
    public abstract val kgpRequired: Property<Boolean>

    @get:Input
    public abstract val composeRequired: Property<Boolean>

    @get:Input
    public abstract val detectedDesktopApplicationProjects: ListProperty<String>

    /** Whether the report is coloured; not an input, so it never makes the task out of date. */
    @get:Internal
    public abstract val colored: Property<Boolean>

    @get:Internal
    internal val problems: List<String> by lazy {
        buildList {
            if (agpRequired.get() && !KiteSsotPlugin.AGP_ON_CLASSPATH) {
                add(
                    "[kiteSsot] Android modules need AGP, which is not on kiteSsot's classloader: " +
                        "declare AGP in the root build beside kiteSsot (apply false)."
                )
            }
            if (kgpRequired.get() && !KiteSsotPlugin.KGP_ON_CLASSPATH) {
                add(
                    "[kiteSsot] Kotlin modules need KGP, which is not on kiteSsot's classloader: " +
                        "declare the Kotlin Gradle plugin in the root build beside kiteSsot (apply false)."
                )
            }
            // Compose is required once desktop { } has been used, so an empty list of desktop
            // applications means no module takes up that block.
            if (composeRequired.get() && detectedDesktopApplicationProjects.get().isEmpty()) {
                add(
                    "[kiteSsot] desktop { } is configured but no module applies org.jetbrains.compose: " +
                        "apply it to the desktop application or remove desktop { }."
                )
            }
        }
    }

    /**
     * A new console on each access, uncoloured when colored is unset.
     */
    @get:Internal
    internal val console: KiteSsotConsole
        get() = KiteSsotConsole(colored.getOrElse(false))
}

/**
 * "found" or "missing" after [path], painted.
 */
internal fun KiteSsotConsole.fileStatus(path: String): String =
    if (File(path).exists()) "$path " + paint("(found)", KiteSsotStyle.OK)
    else "$path " + paint("(missing)", KiteSsotStyle.ERROR)
