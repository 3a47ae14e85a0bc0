/*
 * Shows one team member's materials as a list and opens the member's results of a material when
 * its row is tapped. The view model's state is collected for the screen's lifetime and drives both
 * the list and the empty view. The materials are requested again on every resume, so progress is
 * fresh after coming back from a results screen. The tapped material's type decides which screen
 * opens.
 */
package com.elberex.myteam.screens.employee_details

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.myteam.services.dtos.EmployeeMaterialDto
import kotlinx.coroutines.launch

/**
 * A team member's materials with their progress: a track, a test, a survey or a task's last answer
 * opens the member's results of it; a program opens in the learning module.
 */
class EmployeeDetailsScreen : ElberexScreen() {

    private val viewModel by viewModels<EmployeeDetailsViewModel>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_myteam_check_required, container, false)

    override fun onCreate() {
        super.onCreate()
        // Without arguments the screen builds nothing: no toolbar title, list or state collection.
        val args = arguments<EmployeeDetailsArgument>() ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        // The header's name is preferred; the employee's own name is used when the header has
        // none.
        toolbar.title = args.headerData.name ?: args.employee.name
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        // The adapter captures these arguments, so every tap opens the results of this member for
        // this manager.
        val adapter = Adapter { open(it, args) }
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Each new state replaces the empty view's state; a successful result also replaces the
        // list's items.
        lifeCycleScope.launch {
            viewModel.stateFlow.collect { result ->
                emptyView.state = when (result) {
                    is EmployeeDetailsViewModel.Result.Loading -> EmptyFrameView.State.Loading
                    is EmployeeDetailsViewModel.Result.Success -> {
                        adapter.setItems(result.items)
                        // A successful but empty result shows State.List, a non-empty one shows
                        // State.Content.
                        if (result.items.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    }
                    is EmployeeDetailsViewModel.Result.Error -> {
                        // The error is handed over before the Error state is set.
                        emptyView.showError(result.t)
                        EmptyFrameView.State.Error
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The request does not set Loading first, so the old list stays visible until the new
        // result arrives.
        arguments<EmployeeDetailsArgument>()?.let { viewModel.request(it.employee.id, it.managerId) }
    }

    private fun open(item: EmployeeMaterialDto, args: EmployeeDetailsArgument) {
        val userId = args.employee.id
        // Each branch passes the member's id and the manager's id to the screen it opens; the
        // track and program screens also get the member's name.
        navigate(
            when (item.type) {
                "trajectory" -> MyTeamAndroidRouter.toTrackDetailsScreen(item.id, userId, args.managerId, args.employee.name)
                "tests" -> MyTeamAndroidRouter.toTestAnswersScreen(item.id, userId, args.managerId)
                "interviews" -> MyTeamAndroidRouter.toSurveyAnswersScreen(item.id, userId, args.managerId)
                "task" -> if (item.attemptId > 0) {
                    // A task opens only when it has an answer (attemptId above 0); a task with
                    // attemptId 0 leaves the tap without effect.
                    MyTeamAndroidRouter.toTaskDetailsScreen(item.type, item.id, userId, item.attemptId, args.managerId)
                } else return
                else -> MyTeamAndroidRouter.toProgramDetailsScreen(item.id, userId, args.managerId, args.employee.name)
            }
        )
    }

    /** A material row: its name and the member's progress. */
    private class Adapter(private val listener: (EmployeeMaterialDto) -> Unit) : RecyclerView.Adapter<Adapter.Holder>() {
        /**
         * A copy kept by the adapter, so later changes to the list passed in do not reach it.
         */
        private val items = mutableListOf<EmployeeMaterialDto>()

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(items: List<EmployeeMaterialDto>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_myteam_material, parent, false)).apply {
                // Read at tap time; getOrNull drops taps made while the holder has no position
                // (NO_POSITION, -1).
                itemView.setOnClickListener { items.getOrNull(absoluteAdapterPosition)?.let(listener) }
            }

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

        override fun getItemCount(): Int = items.size

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            private val title: TextView = view.findViewById(R.id.title)
            private val description: TextView = view.findViewById(R.id.description)
            /**
             * Built once per holder from its view's context and reused on every bind.
             */
            private val strings = MyTeamStringProvider(view.context)

            fun bind(item: EmployeeMaterialDto) {
                title.text = item.name
                // Fills the progress text with the percent and the status text, for example 40 and
                // the in-progress text.
                description.text = itemView.context.getString(R.string.myteam_employee_material_progress_text, item.percent, status(item.status))
            }

            /** The text of a status code of a program, track, test, survey or task answer. */
            private fun status(code: String): String = when (code) {
                "completed", "passed" -> strings.getPassedTitle()
                "in_progress" -> itemView.context.getString(R.string.common_in_progress_status_text)
                "checking" -> strings.getOnCheckingText()
                "fail", "failed" -> strings.getFailedTitle()
                "refinement" -> itemView.context.getString(R.string.common_needs_improvement_status_text)
                else -> strings.getNotStartedTitle()
            }
        }
    }
}
