/*
 * Orders OwnedEntry values ascending by relativePath, the same rule OwnedEntryComparator uses.
 */
package io.github.solrivo.kitessot

import java.util.Comparator

internal class ReplacementOwnedEntryComparator : Comparator<OwnedOutputSafety.OwnedEntry> {
    override fun compare(a: OwnedOutputSafety.OwnedEntry, b: OwnedOutputSafety.OwnedEntry): Int =
        compareValues(a.relativePath, b.relativePath)
}
