/*
 * Applies kiteSsot to the root project. It creates the kiteSsot extension, probes which AGP and
 * Kotlin Gradle plugin versions are loadable, and hands those results, with shared detection sets,
 * to an action run for every project. The three diagnostic tasks are registered at once. Once all
 * projects are evaluated, the filled sets decide which integrations the tasks require, and
 * warnings name projects left unwired because a plugin was off the classloader. The sets are plain
 * mutable collections shared by the per-project actions and that final step.
 */
package io.github.solrivo.kitessot

import com.android.Version
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension
import org.jetbrains.kotlin.gradle.plugin.getKotlinPluginVersion
import org.jetbrains.kotlin.gradle.plugin.mpp.KotlinNativeTarget

/**
 * Applied to the root project: the `kiteSsot` block there is wired into every module, and the
 * diagnostic tasks report on the result.
 */
public class KiteSsotPlugin : Plugin<Project> {

    override fun apply(target: Project) {
        val ext = target.extensions.create("kiteSsot", KiteSsotExtension::class.java)

        // Only the major number is kept: "8.7.2" gives 8. A first part that is not an integer
        // gives null, and so does AGP being absent, in which case Version is never touched.
        val agpMajor = if (AGP_ON_CLASSPATH) Version.ANDROID_GRADLE_PLUGIN_VERSION.substringBefore('.').toIntOrNull() else null
        // Only majors 8 and 9 pass; 7 or 10 leave the adapters unused unless version guards are
        // ignored.
        val agpAdaptersUsable = agpMajor != null && agpMajor in 8..9
        val useAgp8ClassicAdapter = agpMajor == 8
        // Any 2.x Kotlin Gradle plugin counts as supported. getKotlinPluginVersion runs only when
        // KGP is loadable, because && stops first.
        val kgpAdaptersUsable = KGP_ON_CLASSPATH && getKotlinPluginVersion(target.logger).startsWith("2.")

        // LinkedHashSets keep the order in which the projects were detected.
        val detectedComposeProjects = LinkedHashSet<String>()
        val detectedAndroidApplications = LinkedHashSet<String>()
        val detectedAndroidProjects = LinkedHashSet<String>()
        val androidProjectsWithoutSharedClassloader = LinkedHashSet<String>()
        val kmpAndroidProjectsWithoutComponents = LinkedHashSet<String>()
        val detectedKmpProjects = LinkedHashSet<String>()
        val kmpProjectsWithoutSharedClassloader = LinkedHashSet<String>()
        val detectedKotlinJvmProjects = LinkedHashSet<String>()

        target.allprojects(
            AllProjectsAction(
                ext, this, target, detectedComposeProjects, detectedAndroidApplications, detectedAndroidProjects,
                agpAdaptersUsable, useAgp8ClassicAdapter, androidProjectsWithoutSharedClassloader,
                kmpAndroidProjectsWithoutComponents, detectedKmpProjects, kgpAdaptersUsable,
                kmpProjectsWithoutSharedClassloader, detectedKotlinJvmProjects,
            )
        )

        // A provider, so colour support is worked out only when a task reads colored.
        val coloredOutput = target.provider(ColorSupportProbe(target))
        target.tasks.register(DOCTOR_TASK, KiteSsotDoctorTask::class.java) { colored.set(coloredOutput) }
        target.tasks.register(CHECK_TASK, KiteSsotCheckTask::class.java) { colored.set(coloredOutput) }
        target.tasks.register(VERIFY_TASK, KiteSsotVerifyTask::class.java) { colored.set(coloredOutput) }

        // Runs once every project is evaluated, so the sets filled by the per-project actions are
        // complete when read here.
        target.gradle.projectsEvaluated {
            val applicationDirectories = detectedAndroidApplications.map { target.project(it).projectDir }
            val needsAndroidIntegration = detectedAndroidProjects.isNotEmpty()
            val needsKgpIntegration = detectedKotlinJvmProjects.isNotEmpty() || detectedKmpProjects.isNotEmpty()
            val needsComposeIntegration = ext.desktop.configured.getOrElse(false)
            target.tasks.withType(KiteSsotDiagnosticTaskBase::class.java).configureEach(
                AndroidDiagnosticConfigurer(
                    detectedAndroidApplications, applicationDirectories, applicationDirectories,
                    needsAndroidIntegration, needsKgpIntegration, needsComposeIntegration,
                    detectedComposeProjects.toList(),
                )
            )
            target.tasks.withType(KiteSsotDoctorTask::class.java).configureEach(DoctorKgpConfigurer(needsKgpIntegration))
            target.tasks.withType(KiteSsotCheckTask::class.java).configureEach(KiteSsotCheckConfigureAction(needsKgpIntegration))
            target.tasks.withType(KiteSsotVerifyTask::class.java).configureEach(
                KiteSsotVerifyConfigureAction(detectedAndroidApplications.toList(), applicationDirectories)
            )

            warnIfAny(target, androidProjectsWithoutSharedClassloader, "AGP is not on kiteSsot's classloader, so no Android values were wired into")
            warnIfAny(target, kmpProjectsWithoutSharedClassloader, "KGP is not on kiteSsot's classloader, so no JVM target was wired into")
            warnIfAny(target, kmpAndroidProjectsWithoutComponents, "the KMP Android components extension is missing, so no SDK levels were wired into")
        }
    }

    /**
     * True when every requested task is one of kiteSsot's diagnostic tasks: such a run reports
     * rather than fails on a wiring problem.
     */
    internal fun isResilientDiagnosticInvocation(target: Project): Boolean {
        // Names are as typed, so "kiteSsotCheck" and ":kiteSsotCheck" both match once one leading
        // colon is dropped, while ":app:kiteSsotDoctor" does not. A run with no task names is
        // never resilient.
        val requested = target.gradle.startParameter.taskNames
        return requested.isNotEmpty() && requested.all { it.removePrefix(":") in DIAGNOSTIC_TASKS }
    }

    /**
     * Opts the Kotlin/Native targets of a KMP module in to the cinterop APIs when
     * `nativeOptInsEnabled` is on.
     */
    internal fun propagateInteropOptIns(project: Project, ext: KiteSsotExtension) {
        // The list is picked when the option is read, so an unset option yields no opt-ins.
        val optIns = ext.effectiveNativeOptInsEnabled.map { enabled -> if (enabled) NATIVE_OPT_INS else emptyList() }
        // An object, not a lambda: a lambda's method would name a KGP type in this class's own
        // methods, and Gradle could then not decorate the plugin where KGP is not on its classloader.
        project.extensions.getByType(KotlinMultiplatformExtension::class.java).targets
            .withType(KotlinNativeTarget::class.java)
            .configureEach(
                object : Action<KotlinNativeTarget> {
                    override fun execute(target: KotlinNativeTarget) {
                        // Adds to the target's existing opt-ins rather than replacing them.
                        target.compilerOptions.optIn.addAll(optIns)
                    }
                }
            )
    }

    /**
     * One warning per set, listing its projects comma-separated in detection order, such as ":app,
     * :k"; an empty set logs nothing.
     */
    private fun warnIfAny(target: Project, projects: Set<String>, problem: String) {
        if (projects.isEmpty()) return
        target.logger.warn(
            "[kiteSsot] $problem ${projects.joinToString(", ")}. " +
                "Declare the plugin in the root build beside kiteSsot (apply false)."
        )
    }

    public companion object {
        private const val DOCTOR_TASK = "kiteSsotDoctor"
        private const val CHECK_TASK = "kiteSsotCheck"
        private const val VERIFY_TASK = "kiteSsotVerify"
        private val DIAGNOSTIC_TASKS = setOf(DOCTOR_TASK, CHECK_TASK, VERIFY_TASK)
        private val NATIVE_OPT_INS = listOf("kotlinx.cinterop.ExperimentalForeignApi", "kotlinx.cinterop.BetaInteropApi")

        /** Whether AGP's API is loadable from kiteSsot's classloader. */
        internal val AGP_ON_CLASSPATH: Boolean = loadable("com.android.build.api.variant.AndroidComponentsExtension")

        /** Whether KGP is loadable from kiteSsot's classloader. */
        internal val KGP_ON_CLASSPATH: Boolean = loadable("org.jetbrains.kotlin.gradle.tasks.KotlinCompile")

        /**
         * With initialize false, only lookup is tested and no static initialiser runs; any
         * throwable, such as ClassNotFoundException, reads as not loadable.
         */
        private fun loadable(name: String): Boolean =
            runCatching { Class.forName(name, false, KiteSsotPlugin::class.java.classLoader) }.isSuccess
    }
}
