/*
 * Orders map entries by their OwnedEntry key's relativePath, ascending, and ignores the values, so
 * entries sort the same way OwnedEntryComparator sorts keys.
 */
package io.github.solrivo.kitessot

import java.util.Comparator

internal class OwnedEntryMapKeyComparator : Comparator<Map.Entry<OwnedOutputSafety.OwnedEntry, *>> {
    override fun compare(
        a: Map.Entry<OwnedOutputSafety.OwnedEntry, *>,
        b: Map.Entry<OwnedOutputSafety.OwnedEntry, *>
    ): Int = compareValues(a.key.relativePath, b.key.relativePath)
}
