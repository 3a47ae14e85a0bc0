/*
 * Drives an attestation test screen on top of the shared certification view. When the visibility
 * callback reports an open state, it re-applies the focused EditText's own text after the root
 * view's queued work runs. It also offers an error dialog for answers that failed to load. That
 * dialog either asks the presenter to reload the test or hands control to a caller-supplied
 * callback.
 */
package com.elberex.attestation.screens.tests.process

import android.widget.EditText

import com.elberex.attestation.R
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

import kotlin.math.min

class AttestationAndroidView @Inject constructor(
        imageHelper: ImageHelper
) : CertificationAndroidView<AttestationAndroidView, AttestationPresenter> (imageHelper) {
    override fun onVisibilityChanged(isOpen: Boolean) {
        super.onVisibilityChanged(isOpen)
        // Re-set the focused field's text to refresh it, keeping the cursor position
        if(isOpen) {
            // Posting to the root defers the text reset until after the work already queued on the
            // view has run.
            root.post {
                activity?.let { currentActivity ->
                    (currentActivity.currentFocus as? EditText)?.apply {
                        val cursorPos = selectionStart
                        setText(text)
                        // The saved cursor is clamped to the text length so setSelection never
                        // gets an index past the end; for example, cursor 10 with length 8 selects
                        // 8.
                        setSelection(min(cursorPos, length()))
                    }
                }
            }
        }
    }

    fun showLoadAnswersError(
            callback: () -> Unit = {}
    ) {
        MaterialAlertDialogBuilder(context)
                .setMessage(R.string.common_some_data_not_load_alert_text)
                .setPositiveButton(R.string.auth_alert_msg_try_again) { dialog, _ ->
                    dialog.dismiss()
                    // The retry path dismisses the dialog and reloads through the presenter; the
                    // callback is not invoked here.
                    presenter.reloadTest()
                }
                .setNegativeButton(R.string.common_cancel_btn) { dialog, _ ->
                    dialog.dismiss()
                    // Only the cancel path runs the callback, which by default does nothing.
                    callback.invoke()
                }
                .show()
    }
}
