/*
 * Binds a test's question screen to its presenter. bindView wires the toolbar, the reload button
 * and the three bar buttons to presenter calls. showQuestion stores the position on the presenter
 * and fills the question views. It then builds a fresh answers adapter set up for review or for
 * answering, and finally asks the presenter to update the bar. Answer taps come back through
 * onSelect, which opens pictures and files or passes the answer to the presenter. The keyboard
 * listener lives only between showed and hided. The progress line joins the position with the last
 * time given to showTimeLeft.
 */
package com.elberex.certification.screens.questions.base

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.FilePickItem
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.CheckLayout
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.mcq.McqAnswersAdapter
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * The view of a test's question screen (layout screen_certification): the test's [title], the
 * question on screen with its hint and answer rows, and the [checkLayout] bar under it. The
 * presenter says which question to show ([showQuestion]); the view asks it for the question and
 * whether its answers are only shown, then lets it set up the bar. The bar hides while the
 * keyboard is open. Subclasses with their own layout keep its views' ids.
 */
abstract class CertificationAndroidView<V : CertificationAndroidView<V, P>, P : CertificationPresenter<*, V, *, *>>(
    protected val imageHelper: ImageHelper
) : AndroidView<P>(), SelectionListener<Item>, KeyboardVisibilityEventListener {

    private val toolbar: ElberexToolbar by bind(R.id.toolbar)
    private val title: TextView by bind(R.id.title)
    private val progressStatus: TextView by bind(R.id.progress_status)
    private val questionTitle: TextView by bind(R.id.question_title)
    private val questionHint: TextView by bind(R.id.question_hint)
    private val recommendation: TextView by bind(R.id.question_recommendation)
    private val answers: RecyclerView by bind(R.id.answers)
    private val emptyAnswers: View by bind(R.id.empty_answers)
    val checkLayout: CheckLayout by bind(R.id.check_layout)
    /**
     * Set in showed and, after unregistering, cleared in hided, so the keyboard listener is
     * released when the screen leaves view.
     */
    private var keyboard: Unregistrar? = null
    /**
     * The last value given to showTimeLeft; while it is null it is left out of the progress line.
     */
    private var timeLeft: String? = null

    /** Whether the question's number ("2 / 5") and the time left show above it. */
    open val isProgressStatusVisible: Boolean
        get() = true

    override fun getLayoutId(): Int = R.layout.screen_certification

    override fun bindView(view: View) {
        super.bindView(view)
        answers.layoutManager = LinearLayoutManager(view.context)
        // Back goes through the presenter, as the cancel button of the load error dialog also
        // does.
        toolbar.setNavigationOnClickListener { presenter.back() }
        // Asks the presenter to load the questions again, as the error dialog's retry does.
        view.findViewById<View>(R.id.reload_answers).setOnClickListener { presenter.onReloadAnswersClick() }
        with(checkLayout) {
            prevButton.text(context.getString(R.string.certification_prev_button))
            prevButton.onClick { presenter.onPrevClick() }
            nextButton.text(context.getString(R.string.auth_info_user_next_button))
            nextButton.onClick { presenter.onNextClick() }
            finishButton.text(context.getString(R.string.common_finish_button))
            finishButton.onClick { presenter.onFinishButtonClick() }
        }
    }

    override fun showed() {
        super.showed()
        // Without an activity no listener is registered and keyboard stays null.
        activity?.let { keyboard = KeyboardVisibilityEvent.registerEventListener(it, this) }
    }

    override fun hided() {
        keyboard?.unregister()
        keyboard = null
        super.hided()
    }

    open fun setTitle(title: String?) {
        this.title.text = title
    }

    /** Shows question [position] of the presenter's questions. */
    open fun showQuestion(position: Int) {
        // The position is stored before the checks. If the question or the settings are missing,
        // the position still changes while the old rows stay on screen.
        presenter.currentPosition = position
        val question = presenter.getQuestion(position) ?: return
        val settings = presenter.settings ?: return
        val review = presenter.isReview()
        hideEmptyAnswers()
        questionTitle.text = question.title
        questionHint.text = question.hint
        // The hint is hidden in review, and also when it is null or empty.
        questionHint.visibility = if (question.hint.isNullOrEmpty() || review) View.GONE else View.VISIBLE
        // Advice shows only in review, when the settings allow it and the question has a
        // recommendation. A question without one stays hidden even in review.
        val advice = review && settings.showAdviceSetting && question.recommendation.isNotEmpty()
        recommendation.text = question.recommendation
        recommendation.visibility = if (advice) View.VISIBLE else View.GONE
        updateProgressStatus()
        // A new adapter for each question: the rows' layouts depend on single or multiple choice.
        answers.adapter = McqAnswersAdapter(this).apply {
            // Only an McqQuestion can allow several answers; any other question passes false.
            setMultipleAnswers((question as? McqQuestion)?.multipleAnswers == true)
            setQuestionCorrect(question.isCorrect)
            // In review the rows are disabled, and the adapter gets the review flag together with
            // showCorrectAnswersSetting.
            setAnswersEnabled(!review)
            setShowAnswers(review, settings.showCorrectAnswersSetting)
            setItems(question.items)
        }
        // Called last, so the presenter sets the bar for the question just shown.
        presenter.updateControls()
    }

    /** An answer row was tapped: a picture opens, an attached file opens in its app, an answer goes to the presenter. */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        // A picture opens only on a selecting tap. A closed file picker only refreshes the bar,
        // since attached files can change whether a free-text answer counts.
        when (item) {
            is ImagePreview -> if (selected) presenter.onImageClick(item.image)
            is FileItem -> imageHelper.open(context, item.path)
            is FilePickItem -> presenter.updateControls()
            else -> presenter.onAnswerSelected(item, position, selected)
        }
    }

    fun showTimeLeft(time: String) {
        timeLeft = time
        updateProgressStatus()
    }

    private fun updateProgressStatus() {
        val count = presenter.questions.size
        // Hidden when there are no questions or a subclass turns isProgressStatusVisible off.
        progressStatus.visibility = if (isProgressStatusVisible && count > 0) View.VISIBLE else View.GONE
        // Example: position 1 of 5 with time "04:30" gives "2 / 5  04:30"; with no time it gives
        // "2 / 5".
        progressStatus.text = listOfNotNull("${presenter.currentPosition + 1} / $count", timeLeft).joinToString("  ")
    }

    fun setPrevVisible(visible: Boolean) = if (visible) checkLayout.prevButton.show() else checkLayout.prevButton.hide()

    fun setNextVisible(visible: Boolean) = if (visible) checkLayout.nextButton.show() else checkLayout.nextButton.hide()

    fun setStatus(status: CheckLayout.Status) {
        checkLayout.status = status
    }

    open fun showFinishButton() {
        checkLayout.finishButton.show()
        checkLayout.finishButton.active()
    }

    /**
     * Same as showFinishButton except that the button is shown inactive.
     */
    open fun showDisabledFinishButton() {
        checkLayout.finishButton.show()
        checkLayout.finishButton.inactive()
    }

    open fun hideFinishButton() {
        checkLayout.finishButton.hide()
    }

    open fun showCheckLayout() {
        checkLayout.visibility = View.VISIBLE
    }

    open fun hideCheckLayout() {
        checkLayout.visibility = View.GONE
    }

    /** No questions: a message with a button to load them again. */
    fun showEmptyAnswers() {
        // The list and the empty message swap visibility. showQuestion calls hideEmptyAnswers, so
        // the list is visible whenever a question has been shown.
        emptyAnswers.visibility = View.VISIBLE
        answers.visibility = View.GONE
    }

    fun hideEmptyAnswers() {
        emptyAnswers.visibility = View.GONE
        answers.visibility = View.VISIBLE
    }

    /** The questions could not all be loaded: try again, or leave the screen. */
    open fun showLoadAnswersError() {
        // Both buttons dismiss the dialog first; retry reloads through the presenter and cancel
        // leaves through presenter.back.
        MaterialAlertDialogBuilder(context)
            .setMessage(R.string.common_some_data_not_load_alert_text)
            .setPositiveButton(R.string.auth_alert_msg_try_again) { dialog, _ ->
                dialog.dismiss()
                presenter.onReloadAnswersClick()
            }
            .setNegativeButton(R.string.common_cancel_btn) { dialog, _ ->
                dialog.dismiss()
                presenter.back()
            }
            .show()
    }

    /** The bar gives way to the keyboard. */
    override fun onVisibilityChanged(isOpen: Boolean) {
        // Goes through the open show and hide methods, so subclass overrides also apply to
        // keyboard changes.
        if (isOpen) hideCheckLayout() else showCheckLayout()
    }
}
