package io.github.solrivo.kitessot

import java.io.File

import org.gradle.api.Project
import org.gradle.internal.logging.events.LogEvent
import org.gradle.internal.logging.events.OutputEventListener
import org.gradle.internal.logging.slf4j.OutputEventListenerBackedLoggerContext
import org.slf4j.LoggerFactory

/**
 * Writes a build folder from [files] (path to text; every folder with a build.gradle is included)
 * and configures it through [KiteSsotRunner] as a run of [tasks] would.
 */
internal fun configureBuild(directory: File, files: Map<String, String>, tasks: List<String> = listOf("build")): Project {
    files.forEach { (path, text) -> File(directory, path).apply { parentFile.mkdirs() }.writeText(text) }
    val includes = files.keys.filter { it.endsWith("/build.gradle") }.map { "'${it.substringBefore('/')}'" }
    File(directory, "settings.gradle").writeText("include ${includes.joinToString(", ")}\n")
    return KiteSsotRunner.configure(directory, tasks)
}

/**
 * What Gradle's loggers print while [block] runs, one message a line.
 */
internal fun logOf(block: () -> Unit): String {
    val context = LoggerFactory.getILoggerFactory() as OutputEventListenerBackedLoggerContext
    val console = context.outputEventListener
    val log = StringBuilder()
    context.outputEventListener = OutputEventListener { event ->
        if (event is LogEvent) log.appendLine(event.message)
        console.onOutput(event)
    }
    try {
        block()
    } finally {
        context.outputEventListener = console
    }
    return log.toString()
}
