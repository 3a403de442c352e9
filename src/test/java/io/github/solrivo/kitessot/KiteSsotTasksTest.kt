/*
 * Tests the plugin's tasks end to end: each test writes a small build folder, configures it in
 * process through configureBuild, then runs one task's actions with KiteSsotRunner.run. Printed
 * output is caught with logOf and compared line for line, and failing tasks are checked by the
 * GradleException message they throw. The last test calls resolveColorSupport and
 * strictBooleanProperty directly with fixed arguments.
 */
package io.github.solrivo.kitessot

import java.io.File

import org.gradle.api.GradleException
import org.gradle.api.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class KiteSsotTasksTest {

    /**
     * JUnit injects a fresh temporary directory for each test, so builds never share files.
     */
    @TempDir
    lateinit var directory: File

    @Test
    fun `kiteSsotDoctor prints a row for each integration, application and file`() {
        // The root applies the plugin with desktop { }. :app is an Android application with a
        // manifest but no res folder, and :desktop applies the Compose plugins, which gives one
        // found row and one missing row.
        val root = configureBuild(
            directory,
            mapOf(
                "build.gradle" to ROOT_WITH_DESKTOP,
                "app/build.gradle" to ANDROID_APPLICATION,
                "app/src/main/AndroidManifest.xml" to "<manifest />\n",
                "desktop/build.gradle" to COMPOSE_DESKTOP,
            ),
            listOf("kiteSsotDoctor"),
        )

        val log = logOf { KiteSsotRunner.run(root, listOf("kiteSsotDoctor")) }

        // Expected paths are built with File.path so their separators match the platform.
        val app = File(directory, "app/src/main").path
        // trimIndent drops the common indent and the final newline, so one "\n" is added back to
        // match the line break appendLine puts after the last message.
        assertEquals(
            """
            [kiteSsot] doctor
              AGP integration      = required
              KGP integration      = required
              Compose integration  = required
              Android applications = :app
              :app manifest        = $app/AndroidManifest.xml (found)
              :app res             = $app/res (missing)
              Desktop applications = :desktop
            [kiteSsot] No problems found.
            """.trimIndent() + "\n",
            log,
        )
    }

    @Test
    fun `kiteSsotCheck fails on a missing integration and passes without one`() {
        val failure = assertThrows<GradleException> {
            // Each build gets its own subfolder because this test configures two. This one has
            // only the root with desktop { }, so no module applies org.jetbrains.compose.
            run(File(directory, "desktop-only"), mapOf("build.gradle" to ROOT_WITH_DESKTOP), "kiteSsotCheck")
        }
        assertEquals(
            "[kiteSsot] desktop { } is configured but no module applies org.jetbrains.compose: " +
                "apply it to the desktop application or remove desktop { }.",
            failure.message,
        )

        // The root is the same, plus a :desktop module that applies org.jetbrains.compose.
        val log = logOf { run(File(directory, "plain"), mapOf("build.gradle" to ROOT_WITH_DESKTOP, "desktop/build.gradle" to COMPOSE_DESKTOP), "kiteSsotCheck") }
        // The log is passed as the assertion message, so a failure shows what was printed.
        assertTrue(log.contains("[kiteSsot] Check passed"), log)
    }

    @Test
    fun `kiteSsotVerify fails on an android application without a manifest`() {
        val failure = assertThrows<GradleException> {
            // Both modules apply com.android.application, but only :lib has a manifest, so the
            // message names :app alone.
            run(
                directory,
                mapOf(
                    "build.gradle" to "apply plugin: 'io.github.solrivo.kitessot'\n",
                    "app/build.gradle" to ANDROID_APPLICATION,
                    "lib/build.gradle" to ANDROID_APPLICATION,
                    "lib/src/main/AndroidManifest.xml" to "<manifest />\n",
                ),
                "kiteSsotVerify",
            )
        }

        assertEquals(
            "[kiteSsot] Android applications without src/main/AndroidManifest.xml: " +
                ":app (${File(directory, "app/src/main/AndroidManifest.xml").path})",
            failure.message,
        )
    }

    @Test
    fun `colour follows the override, NO_COLOR, the console mode, TERM and the console`() {
        // Arguments follow the test name's order: override, NO_COLOR, console mode, TERM, console.
        // An override of true gives colour even with NO_COLOR set and TERM dumb.
        assertTrue(resolveColorSupport(true, "1", "dumb", ConsoleMode.PLAIN, false))
        assertFalse(resolveColorSupport(false, null, null, ConsoleMode.RICH, true))
        assertFalse(resolveColorSupport(null, "1", null, ConsoleMode.RICH, true))
        // An empty NO_COLOR does not turn colour off, and RICH gives colour even without a
        // console.
        assertTrue(resolveColorSupport(null, "", null, ConsoleMode.RICH, false))
        assertFalse(resolveColorSupport(null, null, null, ConsoleMode.PLAIN, true))
        assertFalse(resolveColorSupport(null, null, "dumb", ConsoleMode.AUTO, true))
        // In AUTO mode with TERM xterm, the console flag alone decides, as the next line shows.
        assertTrue(resolveColorSupport(null, null, "xterm", ConsoleMode.AUTO, true))
        assertFalse(resolveColorSupport(null, null, "xterm", ConsoleMode.AUTO, false))

        assertFalse(strictBooleanProperty("kitessot.color", "false"))
        // Any value other than true or false fails, and the message quotes the value.
        val failure = assertThrows<GradleException> { strictBooleanProperty("kitessot.color", "yes") }
        assertEquals("[kiteSsot] Gradle property kitessot.color must be true or false, not \"yes\".", failure.message)
    }

    companion object {
        private const val ROOT_WITH_DESKTOP = "apply plugin: 'io.github.solrivo.kitessot'\nkiteSsot { desktop { linuxPackageName = 'kite' } }\n"

        private const val ANDROID_APPLICATION = "apply plugin: 'com.android.application'\nandroid { namespace = 'com.example.app'; compileSdk = 35 }\n"

        private const val COMPOSE_DESKTOP =
            "apply plugin: 'org.jetbrains.kotlin.jvm'\n" +
                "apply plugin: 'org.jetbrains.kotlin.plugin.compose'\n" +
                "apply plugin: 'org.jetbrains.compose'\n"

        /**
         * Configures the build and runs a single task, so a task's GradleException reaches the
         * caller's assertThrows.
         */
        private fun run(directory: File, files: Map<String, String>, task: String): Project =
            configureBuild(directory, files, listOf(task)).also { KiteSsotRunner.run(it, listOf(task)) }
    }
}
