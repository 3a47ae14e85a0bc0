/*
 * Android view for the competency results grid. It reuses the certification screen layout and
 * turns its check bar into a fixed two-button footer. bindView sets the previous button as a
 * hidden "try again" action and the next button as exit. Exit and toolbar navigation both call
 * onEndButtonClick. The show and hide overrides for the check layout are empty, so the base class
 * cannot toggle that bar after binding.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import android.view.View
import android.widget.TextView
import com.elberex.attestation.R
import com.elberex.certification.data.answers.Item
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper

class CompetenciesAnswersGridView : CertificationAndroidView<CompetenciesAnswersGridView, CompetenciesAnswersGridPresenter>(
    BaseApp.application.assembly.getInstance(ImageHelper::class.java)
) {

    private val customCheckLayout by bind<CheckLayout>(R.id.custom_check_layout)
    private val titleView: TextView by bind(R.id.title)

    override fun bindView(view: View) {
        super.bindView(view)

        // The try-again button starts hidden; showAgain and hideAgain switch it later.
        with(customCheckLayout.prevButton) {
            onClick { presenter.onAgainClick() }
            active()
            hide()
            style(R.style.Button)
            text(getContext().string(R.string.common_try_again_text))
        }
        with(customCheckLayout.nextButton) {
            onClick { presenter.onEndButtonClick() }
            active()
            style(R.style.ButtonOutline)
            text(getContext().string(R.string.common_exit_button))
        }

        customCheckLayout.finishButton.hide()
        customCheckLayout.status = CheckLayout.Status.None

        // Removes the certification background and hides the standard toolbar, so only the custom
        // toolbar with its exit handler is visible.
        view.findViewById<View>(R.id.certification_layout).background = null
        view.findViewById<View>(R.id.toolbar).visibility = View.GONE
        view.findViewById<ElberexToolbar>(R.id.custom_toolbar).setNavigationOnClickListener {
            presenter.onEndButtonClick()
        }

        // Calls the base implementation directly, because the override below does nothing.
        super.hideCheckLayout()
    }

    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        // Tapping a cell only forwards its position to the presenter; the selected flag is
        // ignored.
        presenter.onQuestionClick(position)
    }

    override fun hideCheckLayout() {
        // disable hide behaviour
    }

    override fun showCheckLayout() {
        // disable show behaviour
    }

    override val isProgressStatusVisible: Boolean
        get() = false

    override fun getLayoutId(): Int {
        return R.layout.screen_attestation_final_details
    }

    override fun setTitle(title: String?) {
        this.titleView.text = title
    }

    fun showAgain() {
        customCheckLayout.prevButton.show()
        // Invalidates after the visibility change so the button is redrawn in its new state.
        customCheckLayout.prevButton.invalidate()
    }

    fun hideAgain() {
        customCheckLayout.prevButton.hide()
        customCheckLayout.prevButton.invalidate()
    }

    fun showNoNetworkToast() {
        // Shows the core connection-error text as a long notification anchored to the root view.
        Notifier.notify(root, com.elberex.core.R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
