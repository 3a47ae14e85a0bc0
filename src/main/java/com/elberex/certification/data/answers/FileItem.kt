/*
 * Describes one attachment as an answer-list row whose token is null until it is set. The
 * extension comes from the text after the path's last dot, so "Scan.PDF" gives "pdf".
 */
package com.elberex.certification.data.answers

import java.io.File

/**
 * A file attached to a free-text answer, at [path] on the device; [token] is the server's
 * name of it once it is uploaded. [error] marks a file the server refused.
 */
class FileItem(val id: String, val path: String, val size: Long, var token: String? = null) : Item {
    var error: Boolean = false

    /** The file name's extension in lower case ("pdf", "jpg"), empty when there is none. */
    val extension: String
        get() = File(path).extension.lowercase()
}
