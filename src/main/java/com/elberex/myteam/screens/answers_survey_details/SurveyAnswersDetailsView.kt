/*
 * Shows survey answer details with the certification question view, kept read-only: the finish
 * button is hidden on bind, and the check-layout and finish-button hooks are empty so the base
 * class cannot show them again.
 */
package com.elberex.myteam.screens.answers_survey_details

import android.view.View
import android.widget.TextView
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.bind
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

class SurveyAnswersDetailsView @Inject constructor(imageHelper: ImageHelper) :
        CertificationAndroidView<SurveyAnswersDetailsView, SurveyAnswersDetailsPresenter>(imageHelper) {

    private val titleView: TextView by bind(com.elberex.attestation.R.id.title)

    override fun bindView(view: View) {
        super.bindView(view)
        checkLayout.finishButton.hide()
    }

    /**
     * The title goes to this screen's own TextView instead of the base implementation.
     */
    override fun setTitle(title: String?) {
        titleView.text = title
    }

    override fun showCheckLayout() {}

    override fun hideCheckLayout() {}

    override fun showDisabledFinishButton() {}

    override fun showFinishButton() {}

    override val isProgressStatusVisible = false

}
