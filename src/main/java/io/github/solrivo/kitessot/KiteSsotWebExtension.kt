package io.github.solrivo.kitessot

import org.gradle.api.Action
import org.gradle.api.plugins.ExtensionAware

/**
 * The `kiteSsot { web { … } }` container. It owns [KiteSsotIoWorkerExtension], so the
 * I/O worker settings are nested under `web { }`.
 */
abstract class KiteSsotWebExtension {
    /** I/O Web Worker settings; the [`web { ioWorker { … } }`][io.github.solrivo.kitessot.KiteSsotIoWorkerExtension] source. */
    val ioWorker: KiteSsotIoWorkerExtension
        get() = (this as ExtensionAware).extensions.getByType(KiteSsotIoWorkerExtension::class.java)

    /** DSL: `web { ioWorker { … } }`. Marks the nested block *set* as it applies it. */
    fun ioWorker(action: Action<in KiteSsotIoWorkerExtension>) {
        // Set before the action runs, so even an empty `ioWorker { }` block counts as declared.
        ioWorker.declared.set(true)
        action.execute(ioWorker)
    }
}
