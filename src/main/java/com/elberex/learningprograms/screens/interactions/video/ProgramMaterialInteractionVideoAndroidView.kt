/*
 * Shows a fixed-position dialog for the video interaction screen and, on tablets, narrows that
 * dialog. The title comes from the inherited `title`, and the continue action goes to the
 * inherited presenter.
 */
package com.elberex.learningprograms.screens.interactions.video

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoView
import com.elberex.core.setThrottleFirstClickListener
import com.elberex.learning_programs.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import kotlin.math.min

class ProgramMaterialInteractionVideoAndroidView @Inject constructor(
    @IsTablet val isTablet: Boolean
) : ExoPlayerVideoView<ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionVideoPresenter>() {
    /**
     * Builds a dialog that cannot be cancelled and shows it. Back presses and outside taps do not
     * close it, so the continue view is the only exit. On that click the presenter is told first,
     * and then the dialog is dismissed.
     */
    fun showVideoEndDialog() {
        val builder = MaterialAlertDialogBuilder(context)
        val dialog =
            View.inflate(context, R.layout.dialog_interaction_video_end, null)
        builder.setView(dialog).setCancelable(false)
        val dialogInstance: AlertDialog = builder.show()
        // The resize runs after show() so that it works on the window of the dialog that is
        // already displayed.
        if (isTablet) resizeDialog(dialogInstance)
        dialog.findViewById<TextView>(R.id.title).text = title
        val continueView = dialog.findViewById<View>(R.id.continue_training)
        continueView.setThrottleFirstClickListener(block = {
            presenter.onDialogContinueClick()
            dialogInstance.dismiss()
        })
    }

    /**
     * Sets the window width to the smaller of the screen width and the dialog_alert dimension. For
     * example, with a 1200px screen and a 600px dimension the width is 600. With a 500px screen it
     * is 500.
     */
    private fun resizeDialog(dialog: Dialog) {
        val layoutParams = WindowManager.LayoutParams()
        val calculatedWidth =
            min(
                context.resources.displayMetrics.widthPixels,
                context.resources.getDimensionPixelSize(R.dimen.dialog_alert)
            )
        dialog.window?.run {
            // Copies the current attributes so that only the width changes. Assigning them back
            // applies the change. With no window, nothing happens.
            layoutParams.copyFrom(attributes)
            layoutParams.width = calculatedWidth
            attributes = layoutParams
        }
    }
}
