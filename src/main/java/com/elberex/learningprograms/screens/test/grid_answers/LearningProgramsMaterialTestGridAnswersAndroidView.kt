/*
 * Shows a learning-program test's per-question answer grid, reusing the certification question
 * screen. A tap on a grid cell sends only its position to the presenter. The check layout is set
 * up once in bindView. Its previous button becomes a hidden "try again" button, which the
 * presenter can show or hide. Its next button becomes an exit button, and its finish button is
 * hidden. The screen also drops the standard toolbar and background, and routes the custom
 * toolbar's navigation to the same exit action.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import android.view.View
import android.widget.TextView
import com.elberex.certification.data.answers.Item
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.core.bind
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper
import com.elberex.learning_programs.R
import javax.inject.Inject

class LearningProgramsMaterialTestGridAnswersAndroidView @Inject constructor(imageHelper: ImageHelper) :
    CertificationAndroidView<LearningProgramsMaterialTestGridAnswersAndroidView, LearningProgramsMaterialTestGridAnswersPresenter>(imageHelper) {

    private val customCheckLayout: CheckLayout by bind(R.id.custom_check_layout)
    private val titleView: TextView by bind(R.id.title)

    override fun getLayoutId() = R.layout.screen_material_test_grid_answers

    override val isProgressStatusVisible: Boolean
        get() = false

    /**
     * The item and its selected state are ignored; the presenter receives only the grid position.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        presenter.onQuestionClick(position)
    }

    override fun setTitle(title: String?) {
        titleView.text = title
    }

    /**
     * The retry button starts hidden in bindView, so it appears only after the presenter calls
     * this.
     */
    fun showAgain() {
        customCheckLayout.prevButton.show()
        customCheckLayout.prevButton.invalidate()
    }

    fun hideAgain() {
        customCheckLayout.prevButton.hide()
        customCheckLayout.prevButton.invalidate()
    }

    fun showTestOnlineRequired() {
        Notifier.notify(root, R.string.tests_online_only_error_text, Notifier.Length.LONG)
    }

    /**
     * These overrides are empty, so calls to them leave the check layout exactly as bindView
     * configured it.
     */
    override fun hideCheckLayout() {
        // NOP
    }

    override fun showCheckLayout() {
        // NOP
    }

    override fun bindView(view: View) {
        super.bindView(view)
        val screenContext = this@LearningProgramsMaterialTestGridAnswersAndroidView.context
        with(customCheckLayout) {
            // The presenter decides what happens on retry and whether the button shows at all.
            prevButton.onClick {
                presenter.onAgainClick()
            }
            prevButton.active()
            prevButton.hide()
            prevButton.style(R.style.Button)
            prevButton.text(screenContext.string(R.string.common_try_again_text))

            // The exit button and the custom toolbar's navigation icon both lead to the same
            // presenter call.
            nextButton.onClick {
                presenter.onEndButtonClick()
            }
            nextButton.active()
            nextButton.style(R.style.ButtonOutline)
            nextButton.text(screenContext.string(R.string.common_exit_button))

            finishButton.hide()
            status = CheckLayout.Status.None
        }

        view.findViewById<View>(R.id.certification_layout).background = null
        view.findViewById<View>(R.id.toolbar).visibility = View.GONE
        view.findViewById<ElberexToolbar>(R.id.custom_toolbar)
            .setNavigationOnClickListener { presenter.onEndButtonClick() }

        // This calls the base implementation directly, because this class's own hideCheckLayout
        // override does nothing.
        super.hideCheckLayout()
    }
}
