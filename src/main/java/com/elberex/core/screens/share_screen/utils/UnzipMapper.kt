/*
 * Reads the zip one entry at a time. Each entry's name is resolved against the canonical
 * destination, and the entry is skipped if it lands outside it. Folders are created, and files are
 * written by streaming the entry's bytes.
 */
package com.elberex.core.screens.share_screen.utils

import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Unpacks zip archives (downloaded packages, the bundled SCORM player) into folders. */
class UnzipMapper {

    /** Writes every entry of the zip [stream] under [destination] (created as needed) and closes the stream. */
    fun unzipInputStream(stream: InputStream, destination: String) {
        val root = File(destination).canonicalFile
        // use closes the zip stream, and with it the given stream, even when writing an entry
        // throws. Files already written stay on disk.
        ZipInputStream(stream.buffered()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val target = File(root, entry.name).canonicalFile
                // An entry naming a path outside the destination ("../x") is not written.
                if (!target.toPath().startsWith(root.toPath())) return@forEach
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are created here because an archive may list a file without a
                    // separate entry for its folder.
                    target.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry, so each file gets only its own
                    // bytes.
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}
