/*
 * Byte-size constants and a check of where a file reference points.
 */
package com.elberex.core.utils

/** File sizes and locations. */
object FileUtils {
    /**
     * Binary multiples: 1024 bytes and 1024 × 1024 bytes.
     */
    const val ONE_KB_IN_BYTE = 1024
    const val ONE_MB_IN_BYTE = 1024 * 1024

    /** Whether [uri] names a file on the device (an absolute path or a file: URI) rather than a web address. */
    fun isLocal(uri: String): Boolean = uri.startsWith("/") || uri.startsWith("file:")
}
