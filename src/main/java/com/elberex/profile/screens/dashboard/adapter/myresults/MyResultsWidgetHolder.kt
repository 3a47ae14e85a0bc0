/*
 * Hosts the horizontal results list as one dashboard widget. createAdapter supplies a
 * MyResultsAdapter, and onBind passes the item list to it through setItems. It then sums the
 * counts of all items to show the overall pass percentage beside the title.
 */
package com.elberex.profile.screens.dashboard.adapter.myresults

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.string
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

class MyResultsWidgetHolder(
        view: View,
        clickListener: DashboardAdapter.WidgetClickListener,
        val scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<WidgetList<ResultData>, ResultData>(view, clickListener, scrollListener) {

    private val titleAdditional = view.findViewById<TextView>(com.elberex.profile.R.id.title_additional)

    override fun onWidgetClick() {
        // Passes no data, unlike a card click, which sends the bound item.
        clickListener.onWidgetClick(
                "results", null, null)
    }

    /**
     * The cast holds for the adapter from createAdapter, which is a subclass of
     * CommonWidgetHorizontalAdapter.
     */
    override fun setItems(items: WidgetList<ResultData>) {
        (adapter as CommonWidgetHorizontalAdapter<WidgetList<ResultData>, ResultData>).setData(items)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        var success = 0
        var fail = 0
        var participated = 0
        var notStarted = 0

        (actualData as? WidgetList<ResultData>)?.let {
            // If actualData is not a WidgetList, the adapter keeps its old items and every sum
            // stays zero.
            setItems(it)
            it.forEach { widget ->
                fail += widget.amount.fail
                success += widget.amount.success
                participated += widget.amount.participated
                notStarted += widget.amount.notStarted
            }
        }

        // The total is the sum of the four counts, not of amount.total. For example, success 5,
        // fail 2, participated 1 and not started 2 gives 10, so 50 percent is shown; a zero total
        // shows 0 percent.
        val total = fail + success + participated + notStarted

        titleAdditional.text = ", " + string(itemView.context,
                R.string.myresults_section_pass_percentage_total_text,
                success, total, if (total == 0) 0 else success * 100 / total)
    }

    override fun createAdapter(): MyResultsAdapter {
        return MyResultsAdapter(clickListener)
    }
}
