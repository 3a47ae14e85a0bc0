/*
 * Describes the dialog a user reports content in and the arguments it is opened with. The callback
 * defaults to doing nothing.
 */
package com.elberex.complain_api.dialog

import com.elberex.common_utils.notification.Dialog

/**
 * The dialog in which the user reports content: the entity (and the comment of it, when a
 * comment is reported); [Arguments.callback] runs once the complaint is sent.
 */
abstract class ComplainContentDialog : Dialog() {
    /**
     * commentType and commentId stay null when the entity itself is reported rather than one of
     * its comments.
     */
    class Arguments(
        val entityType: String,
        val entityId: Int,
        val commentType: String? = null,
        val commentId: Int? = null,
        val callback: () -> Unit = {}
    )
}
