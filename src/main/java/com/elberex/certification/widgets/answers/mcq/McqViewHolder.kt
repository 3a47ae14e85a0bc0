/*
 * Binds a text multiple-choice answer and turns taps on its title into selection toggles. A tap
 * flips the McqAnswer's own isSelected flag and reports the new state to the listener, and update
 * copies the holder's selection state back onto the item before styling the title with the
 * question's correctness.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.View
import android.widget.TextView
import com.elberex.certification.R
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener

class McqViewHolder(
    view: View, listener: SelectionListener<Item>, private val isQuestionCorrect: Boolean
) :
    AnswersViewHolder<Item>(view) {

    private val answer: TextView = view.findViewById(R.id.title)

    init {
        answer.setOnClickListener {
            val item = actualItem as McqAnswer
            // The new state is the opposite of the holder's current selection; the same negated
            // value goes to the listener, so item and adapter agree.
            item.isSelected = !isSelected
            listener.onSelect(item, absoluteAdapterPosition, !isSelected)
        }
    }

    override fun update(item: Item) {
        if (item is McqAnswer) {
            item.isSelected = isSelected
            answer.text = item.answer
            applyViewState(answer, isQuestionCorrect)
        }
    }
}
