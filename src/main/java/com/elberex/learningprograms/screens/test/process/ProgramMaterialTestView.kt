/*
 * Builds and shows the non-cancelable dialog that opens a program material test, and an error
 * alert for when test answers fail to load. The test dialog is assembled from optional pieces, so
 * a section appears only when its argument is non-null. Every button forwards its click to the
 * presenter: start, details, exit and the description link, or retry and go back in the error
 * alert.
 */
package com.elberex.learningprograms.screens.test.process

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.app.BaseApp
import com.elberex.core.dialogs.TestDialogBuilder
import com.elberex.core.view.image.ImageHelper
import com.elberex.learning_programs.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ProgramMaterialTestView : CertificationAndroidView<ProgramMaterialTestView, ProgramMaterialTestPresenter>(
    BaseApp.application.assembly.getInstance(ImageHelper::class.java)) {

    /**
     * Each nullable argument gates one section of the dialog, and null skips it. The proof block
     * needs both userId and date; if either is missing, neither is shown.
     */
    fun showTestDialog(id: Int,
                       title: String?,
                       description: String?,
                       showTimeOver: Boolean,
                       threshold: String?,
                       startText: String?,
                       detailsText: String?,
                       exitText: String?,
                       userId: String?,
                       date: String?,
                       syncText: String?,
                       attempts: Int?) {
        val dialog = TestDialogBuilder(context)
        if (userId != null && date != null) {
            dialog.showProofInfo()
            dialog.setUserID(userId)
            dialog.setDateEndTest(date)
        }
        title?.let {
            dialog.setTitle(it)
        }
        description?.let {
            // The description's action goes to the same exit handler as the exit button.
            dialog.setDescription(it) {
                presenter.onMaterialTestExitClick()
            }
        }
        threshold?.let {
            dialog.setThresholdPassage(it)
        }
        startText?.let {
            dialog.setButtonStart(it) {
                presenter.onMaterialTestStartClick(id)
            }
        }
        detailsText?.let {
            dialog.setButtonDetails(it) {
                // The details button opens the test details with showResults set to false, so
                // results are not requested from here.
                presenter.onMaterialTestDetailsClick(id = id, showResults = false)
            }
        }
        exitText?.let {
            dialog.setButtonExit(it) {
                presenter.onMaterialTestExitClick()
            }
        }
        if (showTimeOver) {
            dialog.showTimeOver()
        }
        syncText?.let {
            dialog.setNecessaritySyncStatistic(it)
        }
        attempts?.let {
            dialog.showAttempts(it)
        }
        // create can return null, and then nothing is shown; otherwise the dialog is
        // non-cancelable, so the user must leave it through one of its buttons.
        val alert = dialog.create()
        if (alert != null) {
            alert.setCancelable(false)
            alert.show()
        }
    }

    /**
     * Retry dismisses the alert and then reloads the test; cancel dismisses it and asks the
     * presenter to go back.
     */
    override fun showLoadAnswersError() {
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.common_some_data_not_load_alert_text)
            .setPositiveButton(R.string.auth_alert_msg_try_again, { dialog, _ ->
                dialog.dismiss()
                presenter.reloadTest()
            })
            .setNegativeButton(R.string.common_cancel_btn, { dialog, _ ->
                dialog.dismiss()
                presenter.neededBack()
            })
            .show()
    }
}
