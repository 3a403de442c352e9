/*
 * Collects the regular files found by a file-tree walk into the caller's files list, and ends the
 * whole walk with a GradleException on any entry it refuses. Every callback first passes the entry
 * to OwnedOutputSafety.walkRegularFilesNoFollowRecord, along with the shared entries counter and
 * maximumEntries, so the tally carries across callbacks. Only after that do the depth and type
 * checks run.
 */
package io.github.solrivo.kitessot

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlin.jvm.internal.Ref
import org.gradle.api.GradleException

/**
 * Collects the regular files under [root] without following links, failing on
 * symlinks, special entries, too deep paths and unreadable entries.
 */
internal class NoFollowRegularFileVisitor(
    private val root: Path,
    private val maximumDepth: Int,
    private val entries: Ref.IntRef,
    private val maximumEntries: Int,
    private val files: MutableList<Path>
) : SimpleFileVisitor<Path>() {
    override fun preVisitDirectory(dir: Path, attributes: BasicFileAttributes): FileVisitResult {
        OwnedOutputSafety.walkRegularFilesNoFollowRecord(entries, maximumEntries, dir)
        // Depth is the name count of the path relative to root. With root /out, the directory
        // /out/a/b gives a/b, count 2, which throws when maximumDepth is 1.
        if (root.relativize(dir).nameCount > maximumDepth) {
            throw GradleException("[kiteSsot] Refusing generated output deeper than $maximumDepth components: $dir")
        }
        if (attributes.isSymbolicLink || attributes.isOther) {
            throw GradleException("[kiteSsot] Refusing to traverse unsafe generated directory: $dir")
        }
        return FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attributes: BasicFileAttributes): FileVisitResult {
        OwnedOutputSafety.walkRegularFilesNoFollowRecord(entries, maximumEntries, file)
        // Only regular files reach the list. Directories, links and other entries all throw, and a
        // directory past maximumDepth gets the depth message first.
        if (attributes.isDirectory && root.relativize(file).nameCount > maximumDepth) {
            throw GradleException("[kiteSsot] Refusing generated output deeper than $maximumDepth components: $file")
        }
        if (!attributes.isRegularFile) {
            throw GradleException("[kiteSsot] Refusing special/symlink output entry: $file")
        }
        files += file
        return FileVisitResult.CONTINUE
    }

    /**
     * Any entry that cannot be inspected stops the walk, and its IOException is kept as the cause.
     */
    override fun visitFileFailed(file: Path, exception: IOException): FileVisitResult {
        OwnedOutputSafety.walkRegularFilesNoFollowRecord(entries, maximumEntries, file)
        throw GradleException("[kiteSsot] Could not inspect generated output entry: $file", exception)
    }
}
