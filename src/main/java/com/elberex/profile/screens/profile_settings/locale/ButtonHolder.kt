/*
 * Shows one locale row in a RecyclerView as a CheckedTextView holding a flag and the language name
 * written in that same language. The platform's single-choice indicator is the check mark. A tap
 * passes the holder itself back to the owner, which can then read its position.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.capitalize
import com.elberex.core.getFlag
import com.elberex.profile.R

class ButtonHolder(view: View, listener: (ButtonHolder) -> Unit) : RecyclerView.ViewHolder(view) {

    private val textView: CheckedTextView = view.findViewById(R.id.title)

    init {
        // The theme's check mark drawable is read first, the typed array is recycled, and only
        // then is the drawable placed at the end side.
        view.context.obtainStyledAttributes(intArrayOf(android.R.attr.listChoiceIndicatorSingle)).run {
            val checkMark = getDrawable(0)
            recycle()
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, checkMark, null)
        }
        view.setOnClickListener {
            listener(this)
        }
    }

    fun bind(item: LocaleItem) {
        SpannableStringBuilder(item.locale.getFlag())
            .append("  \t")
            .append(item.locale.getDisplayLanguage(item.locale).capitalize())
            .let { textView.text = it }
        textView.isChecked = item.selected
    }
}
