/*
 * Binds one MaterialStatusModel to a row, filling in the users count, the attempts count, a status
 * title and an indicator state. The click listener is set once in init and hands back this holder,
 * so the adapter resolves the item by position at click time rather than capturing it in bind. The
 * status string picks both the title text and the IndicatorComponentView.Status.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialStatusModel

class MaterialStatusViewHolder(
    view: View,
    clickListener: (MaterialStatusViewHolder) -> Unit
) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.status_title)
    private val indicator: IndicatorComponentView = view.findViewById(R.id.status_indicator)
    private val usersCount: TextView = view.findViewById(R.id.users_count)
    private val attemptsCount: TextView = view.findViewById(R.id.attempts_count)

    init {
        view.setOnClickListener {
            clickListener(this)
        }
    }

    fun bind(item: MaterialStatusModel) {
        usersCount.text =
            itemView.context.quantityString(
                R.plurals.common_d_users_text,
                item.usersCount,
                item.usersCount
            )
        // Made visible on every bind because a recycled holder may have been hidden by an earlier
        // not_started row.
        attemptsCount.visible()
        indicator.status =
            when (item.status) {
                "not_started" -> {
                    // Unstarted rows hide the attempts count and show the no-executions text with
                    // the ASSIGNED indicator.
                    attemptsCount.gone()
                    title.text =
                        itemView.context.getString(
                            R.string.myteam_tasks_no_executions_text
                        )
                    IndicatorComponentView.Status.ASSIGNED
                }

                "rejected" -> {
                    title.text =
                        itemView.context.getString(
                            R.string.common_needs_improvement_status_text
                        )
                    IndicatorComponentView.Status.CHANGED
                }

                "completed" -> {
                    title.text =
                        itemView.context.getString(
                            R.string.common_accepted_status_text
                        )
                    IndicatorComponentView.Status.COMPLETED
                }

                "failed" -> {
                    title.text =
                        itemView.context.getString(
                            R.string.common_declined_status_text
                        )
                    IndicatorComponentView.Status.FAILED
                }

                "checking" -> {
                    title.text =
                        itemView.context.getString(
                            R.string.common_under_check_text
                        )
                    IndicatorComponentView.Status.CHECKING
                }

                else -> IndicatorComponentView.Status.NONE
            }
        // Set for every status, including not_started, where the view is hidden.
        attemptsCount.text = item.attemptsCount.toString()
    }
}
