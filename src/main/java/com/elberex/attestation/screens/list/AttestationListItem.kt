package com.elberex.attestation.screens.list

/** A row of the root list: a level's [title] ([isHeader]), or a test with its state; a test of a closed level is not [isEnabled]. */
data class AttestationListItem(
    val id: Int,
    val title: String?,
    val subtitle: String?,
    val isHeader: Boolean = false,
    val isEnabled: Boolean = true,
    /** Whether the test was taken (its results open), else it opens to be taken. */
    val isTaken: Boolean = false
)
