/*
 * The base class for answer rows. The adapter sets the four state fields and then calls bind,
 * which records the item and runs the subclass's update. Subclasses call applyViewState to turn
 * that state into view flags for their selectors.
 */
package com.elberex.certification.widgets.answers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.Result
import com.elberex.certification.data.answers.ToggleAnswer

/**
 * A row of an answers list. Before each bind the adapter sets whether the row is picked
 * ([isSelected]), whether answers can still be changed, and, in review ([isShowAnswers]), which
 * right answers may be shown.
 */
abstract class AnswersViewHolder<T : Item>(view: View) : RecyclerView.ViewHolder(view) {

    var actualItem: T? = null
        private set
    var isSelected: Boolean = false
    var isAnswersEnabled: Boolean = true
    var isShowAnswers: Boolean = false
    var showAnswerSetting: CertificationSettings.AnswerVisibility = CertificationSettings.AnswerVisibility.Visible

    fun bind(item: T) {
        // Stored before update, so update and applyViewState see the new item.
        actualItem = item
        update(item)
    }

    abstract fun update(item: T)

    /**
     * Puts the row's state on [view] for its selectors: selected when picked, enabled while it can
     * be changed, activated when it is a right answer that may be shown (all of them, or only when
     * the question, [isQuestionCorrect], was answered wrongly). A result cell is enabled only while
     * its answer awaits a reviewer, and activated when it is correct.
     */
    protected fun applyViewState(view: View, isQuestionCorrect: Boolean) {
        val item = actualItem
        view.isSelected = isSelected
        // A result row ignores isAnswersEnabled and the answer-visibility rules and returns before
        // them.
        if (item is Result) {
            view.isEnabled = item.status == Result.Status.ANSWERED
            view.isActivated = item.isCorrect
            return
        }
        view.isEnabled = isAnswersEnabled
        // Example: with OnlyFailed and a question answered correctly, no right answer is
        // activated; with Visible, every correct ToggleAnswer is activated in review.
        view.isActivated = isShowAnswers && (item as? ToggleAnswer)?.isCorrect == true &&
            when (showAnswerSetting) {
                CertificationSettings.AnswerVisibility.Hidden -> false
                CertificationSettings.AnswerVisibility.OnlyFailed -> !isQuestionCorrect
                CertificationSettings.AnswerVisibility.Visible -> true
            }
    }
}
