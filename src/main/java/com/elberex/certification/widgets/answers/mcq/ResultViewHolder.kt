/*
 * Binds a summary row for one answered question: a status title, a numbered index and an optional
 * recommendation or comment label. applyViewState sets the title's selected and activated flags,
 * and update reads those flags to choose the title text and copies them onto the row view. Tapping
 * the row reports its item to the listener as not selected.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import com.elberex.certification.R
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.Result
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import java.util.Locale

class ResultViewHolder(view: View, listener: SelectionListener<Item>) :
    AnswersViewHolder<Item>(view) {

    private val title: TextView = view.findViewById(R.id.title)
    private val index: TextView = view.findViewById(R.id.index)
    private val comment: TextView = view.findViewById(R.id.comment)

    init {
        // The title starts disabled, which makes update take the result-text branch whenever the
        // title is selected and stays disabled.
        title.isEnabled = false
        view.setOnClickListener {
            actualItem?.let { item ->
                listener.onSelect(item, absoluteAdapterPosition, false)
            }
        }
    }

    override fun update(item: Item) {
        if (item is Result) {
            applyViewState(title, item.isCorrect)
            // Mirrors the title's state onto the whole row view, so drawables on the row react to
            // the same selected and activated flags.
            itemView.isSelected = title.isSelected
            itemView.isActivated = title.isActivated
            // Shows the recommendation label when the item has one, unless answers are set to
            // Visible and the answer is correct; otherwise a comment label appears if there is
            // one, else the label is hidden.
            if ((item.hasRecommendation() && showAnswerSetting != CertificationSettings.AnswerVisibility.Visible) ||
                (item.hasRecommendation() && showAnswerSetting == CertificationSettings.AnswerVisibility.Visible && !item.isCorrect)
            ) {
                item.status
                comment.setText(R.string.common_recommendation_text_lowcase)
                comment.isGone = false
            } else if (item.hasComment()) {
                comment.setText(R.string.common_comment_text)
                comment.isGone = false
            } else {
                comment.isGone = true
            }
            if (title.isSelected) {
                if (!title.isEnabled) {
                    if (title.isActivated) {
                        title.setText(R.string.common_interrups_result_correct_button)
                    } else {
                        title.setText(R.string.common_inter_result_not_correct_button)
                    }
                    // Appends the score to the result text, with a plus sign only for positive
                    // values: a score of 3 gives "<result>, +3", while 0 gives "<result>, 0" and
                    // -2 gives "<result>, -2".
                    item.score?.let { score ->
                        title.text = String.format(
                            Locale.getDefault(), "%s, %s%d",
                            title.text, if (score.toInt() > 0) "+" else "", score
                        )
                    }
                } else {
                    title.setText(R.string.common_test_answer_given_text)
                }
            } else {
                title.setText(R.string.common_no_answ_result_hint_text)
            }
            // Numbers rows from one, so the row at adapter position 0 shows "1.".
            index.text = String.format(Locale.getDefault(), "%d.", absoluteAdapterPosition + 1)
        }
    }
}
