/*
 * Shows the reports entry of the team list as a horizontal list nested inside one outer row.
 * refreshState copies the row's ListComponent items into reports and redraws the inner adapter.
 * The adapter binds each card and sends the card's click to the presenter, where the card's id
 * picks the materials or the progress report.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.inflate
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter

/**
 * The team's reports as a sideways row of cards (title and summary); a card's click goes to the
 * presenter ("report_click"). While the row scrolls, [scrollListener] is told (the list's pull to
 * refresh pauses).
 */
class MyTeamResultListComponentHolder(
    parent: ViewGroup,
    private val presenter: EmployeesPresenter,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : ComponentHolder(parent.inflate(R.layout.item_team_reports)) {

    /**
     * Backing list of the inner adapter; refreshState replaces its contents on every bind of this
     * holder.
     */
    private val reports = mutableListOf<ComponentData>()
    private val list: RecyclerView = itemView.findViewById(R.id.list)

    init {
        list.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        // Sideways scrolling of the inner list is reported through HorizontalScrollListener to the
        // listener passed in.
        list.addOnScrollListener(HorizontalScrollListener(scrollListener))
        // An adapter over reports with a single view type, so every card uses the same layout.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = reports.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_team_report, parent, false)
                ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val report = reports[position]
                val view: View = holder.itemView
                view.findViewById<TextView>(R.id.title).text = report.get<TitleComponent>()?.title.orEmpty()
                view.findViewById<TextView>(R.id.description).text = report.get<DescriptionComponent>()?.description.orEmpty()
                // The listener is set again on each bind, so a recycled card sends the report it
                // now shows.
                view.setOnClickListener { presenter.onComponentClick(report, EmployeesPresenter.REPORT_CLICK) }
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        // Cleared first, so a row with no ListComponent shows no cards instead of the cards of an
        // earlier bind.
        reports.clear()
        reports.addAll(actualData.get<ListComponent>()?.items.orEmpty())
        // Whole-list redraw, since the number of reports can differ between binds, for example 2
        // cards and then 1.
        list.adapter?.notifyDataSetChanged()
    }
}
