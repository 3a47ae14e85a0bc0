/*
 * Shows the rows built by HistoryTaskDetailsPresenter. Every row uses one holder type, which reads
 * the title, description, link and list components from the row's data. The answer text can be
 * tapped only when a link is present, and taps go to the presenter's click listener. Comment rows
 * are inflated into a plain LinearLayout instead of a nested list.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.tasks.R

/**
 * The fields of a submitted answer: each field's question, the answer given (a file answer can be
 * tapped) and the reviewers' comments on it. Tablets use a wider row layout.
 */
class FieldsDetailsAdapter(
    private val clickListener: OnComponentClickListener,
    private val isTablet: Boolean
) : ComponentAdapter() {

    /**
     * The holder is cast to the adapter's generic holder type, a cast the compiler cannot check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        FieldHolder(
            inflateView(parent, if (isTablet) R.layout.item_answer_field_detail_tablet else R.layout.item_answer_field_detail),
            clickListener
        ) as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>

    class FieldHolder(itemView: View, clickListener: OnComponentClickListener) : ComponentHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val answer: TextView = itemView.findViewById(R.id.description)
        private val comments: LinearLayout = itemView.findViewById(R.id.comments_list)

        init {
            // One listener is set when the holder is made, and it reads the data bound at tap
            // time, so it stays correct after the holder is recycled.
            answer.setOnClickListener { actualData?.let { clickListener.onComponentClick(it) } }
        }

        override fun refreshState(actualData: ComponentData?) {
            val data = actualData?.data ?: return
            title.text = (data[TitleComponent::class.java] as? TitleComponent)?.title
            answer.text = (data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
            // Rows without a link are not clickable, so tapping a text answer sends nothing.
            answer.isClickable = data[LinkComponent::class.java] != null
            // Earlier comment views are removed first, because a recycled holder still holds the
            // previous row's views.
            comments.removeAllViews()
            val items = (data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()
            // Each comment is inflated against the list without being attached, then added, so its
            // layout params come from the list.
            items.forEach { comment ->
                val row = LayoutInflater.from(itemView.context).inflate(R.layout.item_answer_field_comment, comments, false)
                row.findViewById<TextView>(R.id.user_name).text = (comment.data[TitleComponent::class.java] as? TitleComponent)?.title
                row.findViewById<TextView>(R.id.user_comment).text =
                    (comment.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
                comments.addView(row)
            }
            // The comment block is hidden when the field has no comments.
            comments.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
