/*
 * Orders paths by their string form rather than Path.compareTo, giving plain
 * character-by-character text order.
 */
package io.github.solrivo.kitessot

import java.nio.file.Path
import java.util.Comparator

internal class PathStringComparator : Comparator<Path> {
    override fun compare(a: Path, b: Path): Int = compareValues(a.toString(), b.toString())
}
