package io.github.solrivo.kitessot

import org.gradle.api.Project
import org.jetbrains.kotlin.gradle.dsl.JvmTarget
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

/** Lowers the SSoT Java version onto the `jvmTarget` compiler option of every Kotlin compile task. */
internal object KotlinJvmTargetWiring {
    fun apply(project: Project, javaVersionString: String) {
        // Parsed once here and shared by every compile task.
        val release = JvmTarget.fromTarget(javaVersionString)
        // Lazy, so it also covers Kotlin compile tasks registered after this call.
        project.tasks.withType(KotlinCompile::class.java).configureEach {
            compilerOptions.jvmTarget.set(release)
        }
    }
}
