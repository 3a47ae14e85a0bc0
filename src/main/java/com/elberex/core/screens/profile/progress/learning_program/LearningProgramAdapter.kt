/*
 * Keeps its own item list and serves it to ListAdapter through getItem and getItemCount. setData
 * replaces the list with the widget's items. Each row is a LearningProgramItemHolder inflated from
 * item_dashboard_material, given the presenter that ListAdapter passes in.
 */
package com.elberex.core.screens.profile.progress.learning_program

import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.screens.android.screen.list.ListAdapter

/** The learning programs of the dashboard's learning widget. */
class LearningProgramAdapter(presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
    ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, ComponentData, LearningProgramItemHolder>(presenter) {

    private var items: List<ComponentData> = emptyList()

    fun setData(data: WidgetListComponentData) {
        items = data.items
        // Every row is rebound on each call; there is no diffing of the old and new lists.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): LearningProgramItemHolder = LearningProgramItemHolder(inflateView(parent, R.layout.item_dashboard_material), presenter)

    override fun getItem(position: Int): ComponentData = items[position]

    override fun getItemCount(): Int = items.size
}
