/*
 * The views that read this enum choose the colours and labels.
 */
package com.elberex.commonresources.data

/** The state of a material for the user, as status views colour and label it. */
enum class StatusMaterial {
    NONE,
    NEW,
    ASSIGNED,
    IN_PROGRESS,
    ON_CHECKING,
    CHECKED,
    CHECKED_NOT_ACTIVE,
    VIEWED,
    PASSED,
    SUCCESS,
    FAILURE,
    WARNING,
    NOT_USED,
}
