/*
 * Binds one profile category row: a title and a nested list of key-value rows that can collapse to
 * the first minCount entries. refreshState chooses full or truncated content from the current
 * isExpanded value. The expand button's listener flips isExpanded, reports the new state through
 * the expand callback and swaps the nested adapter between the whole list and its head. The `list`
 * field links the two: only refreshState assigns it, and only for expandable categories, while the
 * click handler reads it.
 */
package com.elberex.profile.screens.info.holder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.api.KeyValue
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.profile.screens.info.adapter.FormsAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

internal class ProfileItemHolder(
    view: View,
    presenter: InfoPresenter,
    private val profileKeys: ProfileKeys,
    private val minCount: Int,
    expand: (position: Int, isExpanded: Boolean) -> Unit
) : ScreenViewHolder<Widget, InfoPresenter>(view, presenter) {
    /**
     * Survives rebinds of the holder, since refreshState reads it to pick the full or truncated
     * list; it starts collapsed.
     */
    var isExpanded: Boolean = false

    private val formList: RecyclerView by lazy { itemView.findViewById(R.id.form_list) }
    private val expandView: TextView by lazy { itemView.findViewById(R.id.expand) }
    private val categoryTitle: TextView by lazy { itemView.findViewById(R.id.category_title) }

    private val adapter: FormsAdapter = FormsAdapter(presenter)

    /**
     * Holds the last list that qualified for expanding, so the click handler can rebuild either
     * view without the widget.
     */
    private lateinit var list: WidgetList<KeyValue>

    init {
        formList.layoutManager = LinearLayoutManager(view.context)
        formList.adapter = adapter
        // The nested list stays fixed inside the outer scrolling list instead of scrolling on its
        // own.
        formList.isNestedScrollingEnabled = false
        formList.addItemDecoration(
            DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL).also {
                // The custom divider is set only if the drawable resolves; otherwise the
                // decoration keeps its default divider.
                ContextCompat.getDrawable(view.context, R.drawable.profile_divider)?.let { drawable ->
                    it.setDrawable(drawable)
                }
            }
        )

        expandView.setOnClickListener {
            // A click does nothing unless there are more rows than the collapsed view shows; e.g.
            // minCount 3 and 5 rows toggles between rows 0..2 and all 5.
            if (list.size > minCount) {
                isExpanded = !isExpanded
                // The owner hears of the new state before the nested adapter changes.
                expand(adapterPosition, isExpanded)
                if (isExpanded) {
                    adapter.setItems(list)
                    expandView.setText(R.string.common_roll_up_button)
                } else {
                    expandView.setText(R.string.common_expand_button)
                    // subList is in range here because the check above ensures list.size exceeds
                    // minCount.
                    adapter.setItems(list.subList(0, minCount))
                }
            }
        }
    }

    override fun refreshState(actualData: Widget) {
        // The title is set first; if data is not a WidgetList, the nested adapter keeps its
        // previous rows.
        categoryTitle.text = actualData.name
        (actualData.data as? WidgetList<KeyValue>)?.let { list ->
            if ((actualData.name == profileKeys.forms ||
                        actualData.name == profileKeys.groups ||
                        actualData.name == profileKeys.myGroups) &&
                list.size > minCount) {
                // Only the forms, groups and myGroups categories can collapse, and only when they
                // have more than minCount rows.
                expandView.visibility = View.VISIBLE
                this.list = list
                if (isExpanded) {
                    adapter.setItems(list)
                    expandView.setText(R.string.common_roll_up_button)
                } else {
                    expandView.setText(R.string.common_expand_button)
                    adapter.setItems(list.subList(0, minCount))
                }
            } else {
                // Other categories show every row with the button hidden, and `list` is left
                // unchanged.
                expandView.visibility = View.GONE
                adapter.setItems(list)
            }
        }
    }
}
