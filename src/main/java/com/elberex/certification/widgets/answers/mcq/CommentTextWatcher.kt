/*
 * Writes the field's text into the row's CommentAnswer after every edit and reports the change.
 */
package com.elberex.certification.widgets.answers.mcq

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elberex.certification.data.answers.CommentAnswer

/**
 * Keeps the free-text answer of [holder]'s row in step with its field: each change is stored in
 * the answer and reported to the row's listener (answered when it has text).
 */
internal class CommentTextWatcher(private val view: View, private val holder: CommentViewHolder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Returns when the row is bound to an item that is not a CommentAnswer.
        val item = holder.actualItem as? CommentAnswer ?: return
        val text = s?.toString().orEmpty()
        // Setting the field to the stored text, for example while binding, causes no write and no
        // report.
        if (text == item.userAnswer) return
        item.userAnswer = text
        holder.selectionListener.onSelect(item, holder.absoluteAdapterPosition, item.isAnswered)
    }
}
