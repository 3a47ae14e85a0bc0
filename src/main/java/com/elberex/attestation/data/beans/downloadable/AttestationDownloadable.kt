/*
 * One downloadable file of the attestation feature; size defaults to 0, and the fixed type
 * "attestation" marks its kind.
 */
package com.elberex.attestation.data.beans.downloadable

import com.elberex.downloadable.Downloadable

/** A picture of a test ([id]; an interview's under its negated id) kept for taking the test offline. */
class AttestationDownloadable(
    override val id: Int,
    override val url: String?,
    override val size: Long = 0
) : Downloadable {
    override val type: String = "attestation"
}
