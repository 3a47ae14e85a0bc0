/*
 * Builds a bottom sheet that cannot be closed by the user and whose complain button runs the given
 * action and then dismisses the sheet.
 */
package com.elberex.learningprograms.screens.reviews.action_review_dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.learning_programs.R

class ActionReviewDialog(
    private val actionListener: () -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        // Starts null because the click handler is wired before the dialog exists; it is assigned
        // after build, so a click always dismisses.
        var dismissListener: (() -> Unit)? = null
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_action_review, null)
            .apply {
                findViewById<View>(R.id.complain).setOnClickListener {
                    actionListener()
                    dismissListener?.invoke()
                }
            }

        return CustomBottomSheetDialog.Builder(context)
            .view(view)
            .closable(false)
            .build()
            .apply {
                dismissListener = { dismiss() }
            }
    }
}
