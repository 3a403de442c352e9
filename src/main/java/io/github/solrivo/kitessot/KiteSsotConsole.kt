/*
 * Formats console text and wraps it in ANSI style codes only when colored is on.
 */
package io.github.solrivo.kitessot

internal class KiteSsotConsole(
    private val colored: Boolean,
) {

    fun paint(
        text: String,
        style: KiteSsotStyle,
    ): String = if (!colored || text.isEmpty()) text else "\u001B[${style.code}m$text\u001B[0m"

    fun row(
        key: String,
        value: String,
        width: Int,
        indent: String,
    ): String = indent + paint(key.padEnd(width), KiteSsotStyle.KEY) + " = " + value
}
