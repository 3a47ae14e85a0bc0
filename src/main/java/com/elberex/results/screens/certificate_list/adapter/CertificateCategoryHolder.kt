/*
 * Binds a category header row. It shows the category title and an expand/collapse button whose
 * label follows the holder's isExpanded state. A tap reports the row's position and state to the
 * listener, and the adapter decides whether to expand or collapse.
 */
package com.elberex.results.screens.certificate_list.adapter

import android.view.View
import android.widget.TextView
import com.elberex.core.data.CertificateCategory
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.results.R

class CertificateCategoryHolder(
    itemView: View,
    val clickListener: OnCategoryClickListener
) : ExpandableViewHolder<EmptyPresenter>(itemView, EmptyPresenter()) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val expand: TextView = itemView.findViewById(R.id.expand)

    override fun refreshState(actualData: Any?) {
        // The label is set before the type check, so it follows isExpanded even when the data is
        // not a category.
        expand.setText(if (isExpanded) R.string.common_roll_up_button else R.string.common_expand_button)

        if (actualData is CertificateCategory) {
            title.text = actualData.title
            expand.setOnClickListener {
                // absoluteAdapterPosition is read when the tap happens, so it matches the row's
                // current place in the adapter.
                clickListener.onCategoryClick(absoluteAdapterPosition, isExpanded)
            }
        }
    }

    override fun canExpand(can: Boolean) {
        // The button is hidden when the group may not expand, and the base class then records the
        // flag.
        expand.visibility = if (can) View.VISIBLE else View.GONE
        super.canExpand(can)
    }
}
