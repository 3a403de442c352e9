/*
 * Compatibility extension property that looks up the kiteSsot model by type on the root project
 * from any project, and throws a GradleException when the root has none.
 */
package io.github.solrivo.kitessot

import org.gradle.api.GradleException
import org.gradle.api.Project

@Deprecated(
    "Cross-project mutable model access is not isolated-project safe; configure kiteSsot only in the root DSL.",
    level = DeprecationLevel.WARNING,
)
public val Project.kiteSsot: KiteSsotExtension
    get() =
        rootProject.extensions.findByType(KiteSsotExtension::class.java)
            ?: throw GradleException(
                "kiteSsot model is unavailable: apply io.github.solrivo.kitessot to the root project before using the compatibility accessor.",
            )
