/*
 * Shows a finished test's answers as a grid, reusing the certification question screen and
 * repurposing its check layout's buttons. The previous button becomes a hidden try-again button
 * that calls presenter.onAgainClick, and the presenter reveals or hides it through showAgain and
 * hideAgain. The next button and the custom toolbar's navigation both call
 * presenter.onEndButtonClick. Tapping a grid item sends only its position to the presenter.
 */
package com.elberex.attestation.screens.tests.grid_answers

import android.view.View
import android.widget.TextView
import com.elberex.attestation.R
import com.elberex.certification.data.answers.Item
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

class TestAnswersGridAndroidView @Inject constructor(imageHelper: ImageHelper) :
    CertificationAndroidView<TestAnswersGridAndroidView, TestAnswersGridPresenter>(
        imageHelper
    ) {

    private val customCheckLayout: CheckLayout by bind(R.id.custom_check_layout)
    private val titleView: TextView by bind(R.id.title)

    override fun getLayoutId() = R.layout.screen_attestation_final_details

    override fun bindView(view: View) {
        super.bindView(view)

        // Starts hidden; it stays invisible until the presenter calls showAgain, for example when
        // attempts remain.
        with(customCheckLayout.prevButton) {
            onClick {
                presenter.onAgainClick()
            }
            active()
            hide()
            style(R.style.Button)
            text(string(context, R.string.common_try_again_text))
        }

        with(customCheckLayout.nextButton) {
            onClick {
                presenter.onEndButtonClick()
            }
            active()
            style(R.style.ButtonOutline)
            text(string(context, R.string.common_exit_button))
        }

        // The finish button, status indicator, certification background and standard toolbar are
        // all cleared so only the two repurposed buttons and the custom toolbar remain.
        customCheckLayout.finishButton.hide()

        customCheckLayout.setStatus(CheckLayout.Status.None)

        view.findViewById<View>(R.id.certification_layout).background = null

        view.findViewById<View>(R.id.toolbar).visibility = View.GONE

        view.findViewById<ElberexToolbar>(R.id.custom_toolbar)
            .setNavigationOnClickListener {
                presenter.onEndButtonClick()
            }

        // The base version is called directly because this class overrides showCheckLayout and
        // hideCheckLayout as no-ops, so later show or hide calls dispatched to them leave the
        // state set here unchanged.
        super.hideCheckLayout()
    }

    override fun showCheckLayout() = Unit

    override fun hideCheckLayout() = Unit

    override val isProgressStatusVisible = false

    /**
     * The item and selection flag are ignored; only the grid position matters to the presenter.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        presenter.onQuestionClick(position)
    }

    override fun setTitle(title: String?) {
        titleView.text = title
    }

    fun showAgain() {
        customCheckLayout.prevButton.show()
        // Invalidate forces a redraw right after the visibility change.
        customCheckLayout.prevButton.invalidate()
    }

    fun hideAgain() {
        customCheckLayout.prevButton.hide()
        customCheckLayout.prevButton.invalidate()
    }
}
