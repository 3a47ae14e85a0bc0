/*
 * Reuses the certification question view to show a single video question, with its progress status
 * always hidden. After the presenter has stored the answer, it shows a result dialog whose button
 * hands control back to the presenter.
 */
package com.elberex.learningprograms.screens.interactions.mcq

import android.view.View
import android.widget.TextView
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.setThrottleFirstClickListener
import com.elberex.core.view.image.ImageHelper
import com.elberex.learning_programs.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject

class ProgramMaterialInteractionMcqAndroidView @Inject constructor(imageHelper: ImageHelper) :
    CertificationAndroidView<ProgramMaterialInteractionMcqAndroidView, ProgramMaterialInteractionMcqPresenter>(imageHelper) {

    override val isProgressStatusVisible: Boolean
        get() = false

    /** Whether the answer was right; it closes only through "continue". */
    fun showResultDialog(correct: Boolean) {
        val dialog = View.inflate(context, R.layout.dialog_interaction_video_end, null)
        val dialogInstance = MaterialAlertDialogBuilder(context).setView(dialog).setCancelable(false).show()
        // The dialog's title is chosen from the answer: a right answer gets the "correct" text, a
        // wrong one the "not correct" text.
        dialog.findViewById<TextView>(R.id.title).setText(
            if (correct) R.string.common_interrups_result_correct_button else R.string.common_inter_result_not_correct_button
        )
        // The dialog is dismissed before the presenter goes back, so it does not stay over the
        // screen that is being left.
        dialog.findViewById<View>(R.id.continue_training).setThrottleFirstClickListener(block = {
            dialogInstance.dismiss()
            presenter.onContinueClick()
        })
    }
}
