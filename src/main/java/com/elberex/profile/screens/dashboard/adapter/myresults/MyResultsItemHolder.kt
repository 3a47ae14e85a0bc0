/*
 * Draws one result card. onBind picks the title and then shows either a filtered-out placeholder
 * or the counts, drawing the arc diagram through initData and setting captions through setLabels.
 * The TestType fixed at construction decides the layout: EVENTS shows four counts and both the
 * failed and review rows, INTERVIEWS hides both rows, and every other type shows three counts with
 * the failed row. All view references are looked up once when the holder is created and reused on
 * each bind.
 */
package com.elberex.profile.screens.dashboard.adapter.myresults

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.elberex.core.R
import com.elberex.core.string
import com.elberex.core.view.ArcSectorDiagram
import com.elberex.core.view.SectorItem
import com.elberex.core.view.results_widget.ResultData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.EVENTS
import com.elberex.profile.screens.dashboard.adapter.myresults.MyResultsItemHolder.TestType.INTERVIEWS

class MyResultsItemHolder(
    val view: View,
    private val testType: TestType,
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<ResultData>(view) {

    init {
        // The listener reads actualData at click time, so a tap reports the item most recently
        // bound to this holder.
        view.setOnClickListener {
            clickListener.onWidgetClick(
                    "results", null, actualData)
        }
    }

    private val arc: ArcSectorDiagram = view.findViewById(R.id.arc)
    private val failed: View = view.findViewById(R.id.failed_layout)
    private val reviewLayout: View = view.findViewById(R.id.review_layout)

    private val notStartedCount: TextView = view.findViewById(R.id.not_started_count)
    private val failedCount: TextView = view.findViewById(R.id.failed_count)

    private val passedCount: TextView = view.findViewById(R.id.passed_count)
    private val approvedCount: TextView = view.findViewById(R.id.approved_count)

    private val titleLeftView: TextView = view.findViewById(R.id.title)
    private val titleRightView: TextView = view.findViewById(R.id.title_additional)

    private val notStartedLabel: TextView = view.findViewById(R.id.not_started_count_label)
    private val approvedLabel: TextView = view.findViewById(R.id.approved_count_label)

    private val failedLabel: TextView = view.findViewById(R.id.failed_count_label)
    private val passedLabel: TextView = view.findViewById(R.id.passed_count_label)

    private val contentLayout: ConstraintHelper = view.findViewById(R.id.content_layout)
    private val isFilteredView: View = view.findViewById(R.id.filtered_out)

    /**
     * MyResultsAdapter chooses this from the item's type code. LEARNING_PROGRAMS and ALL take the
     * same branches as TESTS everywhere in this holder.
     */
    enum class TestType {
        TESTS, INTERVIEWS, LEARNING_PROGRAMS, EVENTS, ALL
    }

    private fun initData(notStarted: Int, fail: Int, success: Int, participated: Int) {
        // The arc's scale is the sum of the four counts, not amount.total. For example, 2 not
        // started, 1 failed, 3 succeeded and 0 participated gives 6.
        arc.maxCount = notStarted + fail + success + participated
        if (testType == EVENTS) {
            // EVENTS gets a fourth sector for participated, and success is drawn in the
            // not_started colour; for events that value is the approved count.
            arc.setValues(arrayListOf(SectorItem(view.context, R.color.appointed, notStarted),
                    SectorItem(view.context, R.color.not_started, success),
                    SectorItem(view.context, R.color.wrong, fail),
                    SectorItem(view.context, R.color.correct, participated)), center = true)
        } else {
            arc.setValues(arrayListOf(SectorItem(view.context, R.color.appointed, notStarted),
                    SectorItem(view.context, R.color.wrong, fail),
                    SectorItem(view.context, R.color.correct, success)), center = true)
        }

    }

    override fun onBind(actualData: ResultData) {
        super.onBind(actualData)

        // Only tests, all and interviews have fixed titles, so events, learning items and any
        // other type use the module name.
        val type = when (actualData.type) {
            "tests" -> view.context.getString(R.string.common_tests_text)
            "all" -> view.context.getString(R.string.myresults_stat_total_title_text)
            "interviews" -> view.context.getString(R.string.common_surveys_text)
            else -> actualData.moduleName
        }

        val notStarted = actualData.amount.notStarted
        val fail = actualData.amount.fail
        val success = actualData.amount.success
        val participated = actualData.amount.participated
        val total = actualData.amount.total

        // The placeholder is used only when the filter empties the item and its total is zero.
        // contentLayout becomes invisible rather than gone, so it keeps its space. The arc, counts
        // and labels are not touched, so they keep their previous values.
        if (actualData.isEmptyByFilter() && total == 0) {
            isFilteredView.isVisible = true
            contentLayout.isInvisible = true
            failed.isVisible = false
            reviewLayout.isVisible = false
        } else {
            isFilteredView.isVisible = false
            contentLayout.isVisible = true
            when (testType) {
                INTERVIEWS -> {
                    failed.isVisible = false
                    reviewLayout.isVisible = false
                }
                EVENTS -> {
                    reviewLayout.isVisible = true
                    failed.isVisible = true
                }
                else -> {
                    reviewLayout.isVisible = false
                    failed.isVisible = true
                }
            }

            initData(notStarted = notStarted, fail = fail, success = success, participated = participated)

            setLabels(testType)

            // For events, the passed slot shows participated and the approved slot shows success,
            // matching the captions setLabels writes. Other types blank the approved slot.
            if (testType == EVENTS) {
                notStartedCount.text = notStarted.toString()
                failedCount.text = fail.toString()
                passedCount.text = participated.toString()
                approvedCount.text = success.toString()
            } else {
                notStartedCount.text = notStarted.toString()
                failedCount.text = fail.toString()
                passedCount.text = success.toString()
                approvedCount.text = ""
            }
        }

        titleLeftView.text = type

        // The percentage uses integer division over amount.total, so 3 of 7 gives 42, and a zero
        // total gives 0 instead of dividing by zero. The title and percentage are set whether or
        // not the placeholder is shown.
        titleRightView.text = ", " + string(itemView.context,
                R.string.myresults_section_pass_percentage_material_text,
                if (total == 0) 0 else success * 100 / total)
    }

    /**
     * Writes the captions for the count slots. It is public, but onBind already calls it with the
     * holder's own type.
     */
    fun setLabels(type: TestType) {
        when (type) {
            EVENTS -> {
                notStartedLabel.setText(R.string.myteam_events_under_consideration_shortened_text)
                approvedLabel.setText(R.string.myteam_events_approved_shortened_text)
                failedLabel.setText(R.string.myteam_events_missed_text)
                passedLabel.setText(R.string.myteam_events_participated_text)
            }

            else -> {
                notStartedLabel.setText(R.string.common_assigned_lowcase_text)
                approvedLabel.text = ""
                failedLabel.setText(R.string.common_failed_many_lowcase_text)
                passedLabel.setText(R.string.common_passed_many_lowcase_text)
            }
        }
    }
}
