package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Records a project that applies the Compose plugin as a desktop application.
 */
internal class ComposeWithIdAction(
    private val detectedComposeProjects: MutableSet<String>,
    private val consumerProject: Project,
) : Action<Plugin<*>> {
    override fun execute(plugin: Plugin<*>) {
        detectedComposeProjects.add(consumerProject.path)
    }
}
