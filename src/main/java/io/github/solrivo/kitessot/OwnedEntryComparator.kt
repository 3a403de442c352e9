/*
 * Orders OwnedEntry values ascending by relativePath through compareValues, which ranks a null
 * before any value.
 */
package io.github.solrivo.kitessot

import java.util.Comparator

internal class OwnedEntryComparator : Comparator<OwnedOutputSafety.OwnedEntry> {
    override fun compare(a: OwnedOutputSafety.OwnedEntry, b: OwnedOutputSafety.OwnedEntry): Int =
        compareValues(a.relativePath, b.relativePath)
}
