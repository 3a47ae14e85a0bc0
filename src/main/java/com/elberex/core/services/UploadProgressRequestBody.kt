/*
 * Streams a file into an HTTP request in 8 KiB chunks, reporting the running byte count to a
 * listener after each chunk is written to the sink.
 */
package com.elberex.core.services

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

/**
 * The content of [file] as a request body that tells [listener] how many of its bytes have been
 * written so far, after each chunk (called on the HTTP client's thread).
 */
class UploadProgressRequestBody(
    private val file: File,
    private val contentType: MediaType?,
    private val listener: ProgressListener
) : RequestBody() {

    interface ProgressListener {
        fun onRequestProgress(written: Long, total: Long)
    }

    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        // total is the file's length at this moment; for a 20000-byte file the listener gets 8192,
        // 16384 and 20000, each with total 20000.
        val total = contentLength()
        val buffer = ByteArray(CHUNK)
        var written = 0L
        // use closes the file stream even when a write to the sink throws.
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                written += read
                listener.onRequestProgress(written, total)
            }
        }
    }

    private companion object {
        const val CHUNK = 8 * 1024
    }
}
