/*
 * Shows one page of the progress report as a list that can be swiped. The page title becomes the
 * screen title, and each member gets a row with the name and a line giving the percent and the
 * status. The presenter supplies the members through setUsers, which replaces the adapter's list
 * and redraws it.
 */
package com.elberex.myteam.screens.report_progress_learning

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.R
import com.elberex.myteam.services.dtos.ProgressReportDto
import com.elberex.screens.android.screen.list.AndroidListView

/** A report page: its material's title (the page's tab) and a row per member: name, percent and status. */
class ReportPageView : AndroidListView<ReportPagePresenter, ReportPageView.Adapter>() {

    override fun createAdapter() = Adapter()

    override fun isSwipeEnabled(): Boolean = true

    /**
     * A missing page or title gives an empty title.
     */
    override fun getTitle(): String = presenter.arguments?.page?.title.orEmpty()

    fun setUsers(users: List<ProgressReportDto.UserProgress>) = adapter.setUsers(users)

    class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val users = mutableListOf<ProgressReportDto.UserProgress>()

        fun setUsers(items: List<ProgressReportDto.UserProgress>) {
            users.clear()
            users.addAll(items)
            notifyDataSetChanged()
        }

        override fun getItemCount() = users.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_team_report_user, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val user = users[position]
            val context = holder.itemView.context
            holder.itemView.findViewById<TextView>(R.id.title).text = user.name
            // The status picks a label: "completed" and "in_progress" have their own, and any
            // other value reads as not started. The percent and the label are then put into the
            // progress template.
            holder.itemView.findViewById<TextView>(R.id.description).text = context.getString(
                R.string.myteam_report_user_progress_text,
                user.percent,
                context.getString(
                    when (user.status) {
                        "completed" -> R.string.myteam_report_status_completed
                        "in_progress" -> R.string.myteam_report_status_in_progress
                        else -> R.string.myteam_report_status_not_started
                    }
                )
            )
        }
    }
}
