/*
 * Lets callers skip learning items whose subtype the app cannot open.
 */
package com.elberex.core.data

/** The learning material subtypes the app can open ("longread", "pdf", "test", "scorm", "video", "document"). */
object MaterialTypes {
    private val supported = setOf("longread", "pdf", "test", "scorm", "video", "document")

    /**
     * Exact, case-sensitive match, so "PDF" counts as not supported.
     */
    fun isNotSupported(type: String): Boolean = type !in supported
}
