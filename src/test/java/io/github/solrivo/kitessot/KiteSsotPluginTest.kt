/*
 * Tests the plugin on real Gradle projects: configureBuild sets up a build from the given script
 * files in a temporary directory, optionally with requested task names, and logOf captures the
 * log. Each test writes scripts that apply AGP and KGP by id, lets the build evaluate, and asserts
 * on extensions, compile tasks, diagnostic task inputs or log text. The companion supplies script
 * snippets and a classloader that reloads the plugin with AGP and KGP hidden.
 */
package io.github.solrivo.kitessot

import java.io.File
import java.net.URL
import java.util.Collections
import java.util.Enumeration

import com.android.build.api.dsl.ApplicationExtension
import com.android.build.api.dsl.KotlinMultiplatformAndroidLibraryExtension
import com.android.build.api.dsl.LibraryExtension
import org.gradle.api.GradleException
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.testfixtures.ProjectBuilder
import org.jetbrains.kotlin.gradle.dsl.JvmTarget
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile
import org.jetbrains.kotlin.gradle.tasks.KotlinNativeCompile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class KiteSsotPluginTest {

    @TempDir
    lateinit var directory: File

    @Test
    fun `applied by id it creates the extension and the tasks and watches every project`() {
        // One Kotlin JVM module makes KGP required; with no Android module and no desktop block,
        // AGP and Compose stay not required.
        val root = configureBuild(directory, mapOf("build.gradle" to rootScript(""), "k/build.gradle" to KOTLIN_JVM))

        assertTrue(root.extensions.getByName("kiteSsot") is KiteSsotExtension)
        assertTrue(root.tasks.getByName("kiteSsotCheck") is KiteSsotCheckTask)
        assertTrue(root.tasks.getByName("kiteSsotVerify") is KiteSsotVerifyTask)
        val doctor = root.tasks.getByName("kiteSsotDoctor") as KiteSsotDoctorTask
        assertTrue(doctor.kgpRequired.get())
        assertFalse(doctor.agpRequired.get())
        assertFalse(doctor.composeRequired.get())
    }

    /**
     * Going by the assertions, sdk(24, 34, 35) ends up as minSdk 24, targetSdk 34 and compileSdk
     * 35, overriding the script's compileSdk 33 and targetSdk 33. The script's minSdk 24 already
     * matches, so it is no drift.
     */
    @Test
    fun `an android application gets the SSoT values after its script and drift is reported`() {
        lateinit var root: Project
        val log = logOf {
            root = configureBuild(
                directory,
                mapOf(
                    "build.gradle" to rootScript("android { sdk(24, 34, 35); ndk = '27.0.12077973' }"),
                    "app/build.gradle" to androidApplication("compileSdk = 33; defaultConfig { minSdk = 24; targetSdk = 33 }"),
                ),
            )
        }

        val android = root.project(":app").extensions.getByType(ApplicationExtension::class.java)
        assertEquals(35, android.compileSdk)
        assertEquals(24, android.defaultConfig.minSdk)
        assertEquals(34, android.defaultConfig.targetSdk)
        assertEquals("27.0.12077973", android.ndkVersion)
        // The exact text fixes the order: compileSdk is observed before targetSdk, as the wiring
        // assigns them, and both sit in one warning for :app.
        assertTrue(
            log.contains(
                "[kiteSsot] :app: the build script differs from the SSoT, which wins: " +
                    "compileSdk = 33 in the build script, 35 in kiteSsot; targetSdk = 33 in the build script, 34 in kiteSsot\n"
            ),
            log,
        )
    }

    /**
     * With null as the third sdk argument, compileSdk stays the script's 33 while minSdk and
     * targetSdk come from the SSoT. A library's targetSdk is set only through the libraryTargetSdk
     * hook that Agp8ClassicAndroidWiringBridge passes, hence the deprecated property.
     */
    @Test
    fun `an android library gets the SSoT values and keeps its own where the SSoT has none`() {
        val root = configureBuild(
            directory,
            mapOf(
                "build.gradle" to rootScript("android { sdk(24, 34, null) }"),
                "lib/build.gradle" to
                    "apply plugin: 'com.android.library'\n" +
                    "android { namespace = 'com.example.lib'; compileSdk = 33; defaultConfig { minSdk = 21 } }\n",
            ),
        )

        val android = root.project(":lib").extensions.getByType(LibraryExtension::class.java)
        assertEquals(33, android.compileSdk)
        assertEquals(24, android.defaultConfig.minSdk)
        @Suppress("DEPRECATION")
        assertEquals(34, android.defaultConfig.targetSdk)
    }

    /**
     * The KMP Android library settings live in an extension nested in the kotlin block, reached
     * through ExtensionAware. The SSoT replaces the script's compileSdk 34 and minSdk 21.
     */
    @Test
    fun `a KMP android library gets compileSdk and minSdk`() {
        val root = configureBuild(
            directory,
            mapOf(
                "build.gradle" to rootScript("android { sdk(24, 34, 35) }"),
                "shared/build.gradle" to KMP_ANDROID_LIBRARY,
            ),
        )

        val kotlin = root.project(":shared").extensions.getByType(KotlinMultiplatformExtension::class.java)
        val android = (kotlin as ExtensionAware).extensions.getByType(KotlinMultiplatformAndroidLibraryExtension::class.java)
        assertEquals(35, android.compileSdk)
        assertEquals(24, android.minSdk)
    }

    /**
     * With applySdkLevels false, the application keeps its 33 and 21, and the KMP library keeps
     * its own compileSdk 34.
     */
    @Test
    fun `applySdkLevels false leaves the scripts' SDK levels`() {
        val root = configureBuild(
            directory,
            mapOf(
                "build.gradle" to rootScript("applySdkLevels = false; android { sdk(24, 34, 35) }"),
                "app/build.gradle" to androidApplication("compileSdk = 33; defaultConfig { minSdk = 21 }"),
                "shared/build.gradle" to KMP_ANDROID_LIBRARY,
            ),
        )

        val app = root.project(":app").extensions.getByType(ApplicationExtension::class.java)
        assertEquals(33, app.compileSdk)
        assertEquals(21, app.defaultConfig.minSdk)
        val kotlin = root.project(":shared").extensions.getByType(KotlinMultiplatformExtension::class.java)
        assertEquals(34, (kotlin as ExtensionAware).extensions.getByType(KotlinMultiplatformAndroidLibraryExtension::class.java).compileSdk)
    }

    /**
     * Covers an Android application, a Kotlin JVM module and a multiplatform JVM module. Every
     * KotlinCompile task gets JVM 11, the application's Java side through compileOptions and the
     * other two through the Java extension, as ConsumerAfterEvaluateAction sets it.
     */
    @Test
    fun `jvmTarget reaches the Kotlin and Java compilations of every Kotlin module`() {
        val root = configureBuild(
            directory,
            mapOf(
                "build.gradle" to rootScript("jvmTarget = '11'"),
                "app/build.gradle" to androidApplication("compileSdk = 35"),
                "k/build.gradle" to KOTLIN_JVM,
                "m/build.gradle" to "apply plugin: 'org.jetbrains.kotlin.multiplatform'\nkotlin { jvm() }\n",
            ),
        )

        listOf(":app", ":k", ":m").forEach { path ->
            val kotlinTasks = root.project(path).tasks.withType(KotlinCompile::class.java)
            // Guards the loop below, which would pass vacuously on an empty task set.
            assertTrue(kotlinTasks.isNotEmpty(), path)
            kotlinTasks.forEach { assertEquals(JvmTarget.JVM_11, it.compilerOptions.jvmTarget.get(), it.path) }
        }
        val app = root.project(":app").extensions.getByType(ApplicationExtension::class.java)
        assertEquals(JavaVersion.VERSION_11, app.compileOptions.sourceCompatibility)
        assertEquals(JavaVersion.VERSION_11, app.compileOptions.targetCompatibility)
        listOf(":k", ":m").forEach { path ->
            val java = root.project(path).extensions.getByType(JavaPluginExtension::class.java)
            assertEquals(JavaVersion.VERSION_11, java.sourceCompatibility, path)
            assertEquals(JavaVersion.VERSION_11, java.targetCompatibility, path)
        }
    }

    /**
     * 'abc' is not a Java version, so validateJavaVersion fails configuration with the kiteSsot
     * message.
     */
    @Test
    fun `an invalid jvmTarget fails a normal run with a kiteSsot message`() {
        val failure = assertThrows<Exception> {
            configureBuild(directory, mapOf("build.gradle" to rootScript("jvmTarget = 'abc'"), "k/build.gradle" to KOTLIN_JVM))
        }

        // Follows cause until null and collects each message, because the message may sit inside a
        // wrapping exception.
        val messages = generateSequence<Throwable>(failure) { it.cause }.map { it.message }.toList()
        assertTrue(
            "[kiteSsot] jvmTarget = \"abc\" is not a Java version; use one such as \"17\" or \"1.8\"." in messages,
            messages.toString(),
        )
    }

    /**
     * Both requested tasks are diagnostic, one with a leading colon, so the run is resilient.
     * ConsumerAfterEvaluateAction returns early, and the application's JVM-target group logs its
     * failure as a warning instead of throwing.
     */
    @Test
    fun `a diagnostic-only run skips Kotlin wiring and logs an Android wiring failure as a warning`() {
        val log = logOf {
            configureBuild(
                directory,
                mapOf(
                    "build.gradle" to rootScript("jvmTarget = 'abc'"),
                    "app/build.gradle" to androidApplication("compileSdk = 35"),
                    "k/build.gradle" to KOTLIN_JVM,
                ),
                tasks = listOf("kiteSsotDoctor", ":kiteSsotCheck"),
            )
        }

        assertTrue(
            log.contains("[kiteSsot] :app: could not wire the JVM target: [kiteSsot] jvmTarget = \"abc\" is not a Java version"),
            log,
        )
    }

    /**
     * Only the KotlinNativeCompile tasks of linuxX64 get the two cinterop opt-ins; the jvm()
     * compilation's KotlinCompile tasks keep an empty list.
     */
    @Test
    fun `nativeOptInsEnabled opts the Kotlin Native compilations of a KMP module in`() {
        val root = configureBuild(
            directory,
            mapOf(
                "build.gradle" to rootScript("nativeOptInsEnabled = true"),
                "m/build.gradle" to "apply plugin: 'org.jetbrains.kotlin.multiplatform'\nkotlin { jvm(); linuxX64() }\n",
            ),
        )

        val tasks = root.project(":m").tasks
        val native = tasks.withType(KotlinNativeCompile::class.java)
        assertTrue(native.isNotEmpty())
        native.forEach {
            assertEquals(
                listOf("kotlinx.cinterop.ExperimentalForeignApi", "kotlinx.cinterop.BetaInteropApi"),
                it.compilerOptions.optIn.get(),
            )
        }
        tasks.withType(KotlinCompile::class.java).forEach { assertEquals(emptyList<String>(), it.compilerOptions.optIn.get()) }
    }

    /**
     * The root applies the class returned by pluginWithoutAgpAndKgp, so both classloader probes
     * read false. :app keeps its compileSdk 33, :k keeps a JVM target other than 11, and each
     * warning names the projects it affects.
     */
    @Test
    fun `without AGP and KGP on its classloader nothing is wired and the projects are reported`() {
        lateinit var root: Project
        val log = logOf {
            root = configureBuild(
                directory,
                mapOf(
                    "build.gradle" to
                        "apply plugin: io.github.solrivo.kitessot.KiteSsotPluginTest.pluginWithoutAgpAndKgp()\n" +
                        "kiteSsot { jvmTarget = '11'; android { sdk(24, 34, 35) } }\n",
                    "app/build.gradle" to androidApplication("compileSdk = 33"),
                    "k/build.gradle" to KOTLIN_JVM,
                ),
            )
        }

        assertEquals(33, root.project(":app").extensions.getByType(ApplicationExtension::class.java).compileSdk)
        root.project(":k").tasks.withType(KotlinCompile::class.java).forEach {
            assertNotEquals(JvmTarget.JVM_11, it.compilerOptions.jvmTarget.get())
        }
        assertTrue(log.contains("[kiteSsot] AGP is not on kiteSsot's classloader, so no Android values were wired into :app."), log)
        assertTrue(log.contains("[kiteSsot] KGP is not on kiteSsot's classloader, so no JVM target was wired into :app, :k."), log)
    }

    /**
     * The deprecated project.kiteSsot accessor returns the root's extension from a subproject. On
     * a project without the plugin, it fails with a message that names the plugin id.
     */
    @Test
    fun `project kiteSsot is the root's extension and says what is missing without the plugin`() {
        val root = configureBuild(directory, mapOf("build.gradle" to rootScript(""), "k/build.gradle" to ""))

        @Suppress("DEPRECATION")
        assertSame(root.extensions.getByType(KiteSsotExtension::class.java), root.project(":k").kiteSsot)
        val failure = assertThrows<GradleException> {
            @Suppress("DEPRECATION")
            ProjectBuilder.builder().build().kiteSsot
        }
        assertTrue(failure.message!!.contains("apply io.github.solrivo.kitessot to the root project"))
    }

    /**
     * Calling desktop { } sets configured, so Compose is required even though no module applies
     * Compose.
     */
    @Test
    fun `a desktop block makes Compose integration required`() {
        val root = configureBuild(
            directory,
            mapOf("build.gradle" to rootScript("desktop { linuxPackageName = 'kite'; deriveUpgradeUuid = true }")),
        )

        assertTrue((root.tasks.getByName("kiteSsotDoctor") as KiteSsotDoctorTask).composeRequired.get())
    }

    companion object {
        private const val KOTLIN_JVM = "apply plugin: 'org.jetbrains.kotlin.jvm'\n"

        /**
         * Applies both KMP and the KMP Android library plugin, with the script's own compileSdk 34
         * and minSdk 21.
         */
        private const val KMP_ANDROID_LIBRARY =
            "apply plugin: 'org.jetbrains.kotlin.multiplatform'\n" +
                "apply plugin: 'com.android.kotlin.multiplatform.library'\n" +
                "kotlin { androidLibrary { namespace = 'com.example.shared'; compileSdk = 34; minSdk = 21 } }\n"

        /**
         * Applies the plugin by id and puts the given text inside the root kiteSsot block.
         */
        private fun rootScript(kiteSsot: String) = "apply plugin: 'io.github.solrivo.kitessot'\nkiteSsot { $kiteSsot }\n"

        private fun androidApplication(android: String) =
            "apply plugin: 'com.android.application'\n" +
                "apply plugin: 'org.jetbrains.kotlin.android'\n" +
                "android { namespace = 'com.example.app'; $android }\n"

        /**
         * kiteSsot's plugin class loaded again by a classloader that sees neither AGP nor KGP, as
         * when they are declared in another classloader than kiteSsot's.
         */
        @JvmStatic
        fun pluginWithoutAgpAndKgp(): Class<*> {
            // Classes of kiteSsot's own package are defined afresh from the parent's bytes. Inside
            // them, Class.forName with their loader goes through loadClass below and so cannot see
            // AGP or KGP.
            val parent = KiteSsotPlugin::class.java.classLoader
            // Prefixes of class resources and plugin descriptors to hide; the META-INF entries
            // hide the property files Gradle uses to resolve the AGP and Kotlin plugin ids.
            val hidden = listOf("com/android/", "org/jetbrains/kotlin/gradle/", "META-INF/gradle-plugins/com.android", "META-INF/gradle-plugins/org.jetbrains.kotlin")
            fun isHidden(resource: String) = hidden.any { resource.startsWith(it) }
            val loader = object : ClassLoader(parent) {
                override fun loadClass(name: String, resolve: Boolean): Class<*> =
                    synchronized(getClassLoadingLock(name)) {
                        val resource = name.replace('.', '/') + ".class"
                        when {
                            // Hidden names fail as if absent, which loadable then turns into
                            // false.
                            isHidden(resource) -> throw ClassNotFoundException(name)
                            // findLoadedClass comes first, because defineClass throws on a second
                            // definition of the same name in one loader.
                            name.startsWith("io.github.solrivo.kitessot.") -> findLoadedClass(name) ?: run {
                                // The parent still supplies the bytes; only the defining loader
                                // changes.
                                val bytes = parent.getResourceAsStream(resource)!!.use { it.readBytes() }
                                defineClass(name, bytes, 0, bytes.size)
                            }
                            else -> super.loadClass(name, resolve)
                        }
                    }

                // Resource lookups by name are filtered the same way as class lookups.
                override fun getResource(name: String): URL? = if (isHidden(name)) null else super.getResource(name)

                override fun getResources(name: String): Enumeration<URL> =
                    if (isHidden(name)) Collections.emptyEnumeration() else super.getResources(name)
            }
            // Loaded through this loader, so the returned class's companion runs its classpath
            // probes against the hiding loader.
            return loader.loadClass(KiteSsotPlugin::class.java.name)
        }
    }
}
