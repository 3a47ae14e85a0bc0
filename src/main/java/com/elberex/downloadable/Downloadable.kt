/*
 * Describes one item to download; the queue treats two items with equal type and id as the same
 * download.
 */
package com.elberex.downloadable

/**
 * Something the app downloads to keep offline: one file at [url] of [size] bytes (0 when not
 * known), known by [id] within its [type] ("attestation", "learning_program"...).
 */
interface Downloadable {
    val id: Int
    val type: String
    val url: String?
    val size: Long
}
