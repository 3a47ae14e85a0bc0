/*
 * Supplies the horizontal list of result cards inside the results widget. getItemViewType turns
 * each item's type string into one of the companion integer codes, onCreateViewHolder turns that
 * code into a MyResultsItemHolder.TestType and inflates the shared card layout, and
 * onBindViewHolder hands the item at that position to the holder. Every holder it creates gets the
 * same click listener.
 */
package com.elberex.profile.screens.dashboard.adapter.myresults

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.ALL
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.EVENTS
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.INTERVIEWS
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.LEARNING_PROGRAMS
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.TESTS

class MyResultsAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHorizontalAdapter<WidgetList<ResultData>, ResultData>() {

    override fun getItemCount(): Int {
        // A null item list counts as empty, so no cards appear until data is set.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ResultData> {
        return MyResultsItemHolder(
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_widget_my_result_training, parent, false),
                testType = when (viewType) {
                    tests -> TESTS
                    interviews -> INTERVIEWS
                    learningPrograms -> LEARNING_PROGRAMS
                    events -> EVENTS
                    all -> ALL
                    else -> TESTS
                },
                clickListener = clickListener
        )
    }

    override fun getItemViewType(position: Int): Int {
        return when (items?.get(position)?.type) {
            "tests" -> tests
            "interviews" -> interviews
            "learning_items" -> learningPrograms
            "events" -> events
            "all" -> all
            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ResultData>, position: Int) {
        items?.let {
            // A null entry is skipped, so the holder keeps showing whatever it was last bound to.
            it[position]?.let { data -> holder.onBind(data) }
        }
    }

    /**
     * These integers are used only as view-type codes within this adapter.
     */
    companion object {
        const val tests = 2
        const val interviews = 3
        const val learningPrograms = 4
        const val events = 5
        const val all = 6
    }
}
