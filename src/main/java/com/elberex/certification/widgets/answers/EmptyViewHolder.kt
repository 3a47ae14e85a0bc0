/*
 * Gives items without a layout a row of zero size.
 */
package com.elberex.certification.widgets.answers

import android.content.Context
import android.view.View
import com.elberex.certification.data.answers.Item

/** The row of an item no layout is made for: an empty view. */
class EmptyViewHolder(context: Context) : AnswersViewHolder<Item>(View(context)) {
    override fun update(item: Item) = Unit
}
