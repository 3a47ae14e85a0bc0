/*
 * Shows a team's group tree as check boxes. onCreate wires the toolbar, the Clear and Apply
 * buttons and the list, collects the view model's state, and then asks it to load. Loading, rows
 * and errors all reach the empty view and the adapter through that state. A tap on a row toggles
 * the group in the view model, which publishes the rows again. Apply sends the checked ids back
 * through the router. Without EmployeesFilterArguments, nothing is set up.
 */
package com.elberex.myteam.screens.employees_filter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.data.FilterState
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.screens.BaseRouter
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterBody
import kotlinx.coroutines.launch

/** Chooses the groups to filter a team by; "Apply" hands them back to the team list. */
class EmployeesFilterScreen : ElberexScreen() {

    /**
     * Holds the tree and the check states between state emissions.
     */
    internal val viewModel by viewModels<EmployeesFilterViewModel>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_myteam_employees_filter, container, false)

    override fun onCreate() {
        super.onCreate()
        // The manager and the groups chosen before come from the arguments; without them the
        // screen stays as inflated.
        val args = arguments<EmployeesFilterArguments>() ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        toolbar.setTitle(R.string.myteam_groups_filter_title)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        root.findViewById<View>(R.id.clear).setOnClickListener { viewModel.clear() }
        // The result reaches the team list's setResultArguments, which reloads the team with these
        // groups. If the router is not a BaseRouter, Apply does nothing.
        root.findViewById<View>(R.id.apply).setOnClickListener {
            (router as? BaseRouter)?.backWithResult(EmployeesFilterResult(viewModel.selectedIds()))
        }
        // Row taps go to the view model, which flips the row's state and emits the rows again.
        val adapter = Adapter { viewModel.toggle(it) }
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Collected in the screen's lifecycle scope. The state flow hands over its current value
        // first, so Loading shows until load() below publishes.
        lifeCycleScope.launch {
            viewModel.state.collect { result ->
                emptyView.state = when (result) {
                    is EmployeesFilterViewModel.Result.Loading -> EmptyFrameView.State.Loading
                    is EmployeesFilterViewModel.Result.Success -> {
                        adapter.setItems(result.rows)
                        // A tree without rows shows the empty list state instead of content.
                        if (result.rows.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    }
                    is EmployeesFilterViewModel.Result.Error -> {
                        emptyView.showError(result.t)
                        EmptyFrameView.State.Error
                    }
                }
            }
        }
        // Runs on every onCreate. The view model clears the shared tree, builds it again from
        // scratch, and then checks the groups in selected.
        viewModel.load(args.managerId, args.selected)
    }

    /** A group row with its check box. */
    private class Adapter(private val listener: (GroupFilterBody) -> Unit) : RecyclerView.Adapter<Adapter.Holder>() {
        /**
         * Rows of the latest Success state; setItems replaces them all at once.
         */
        private val items = mutableListOf<GroupFilterBody>()

        /**
         * Rebinds every row, because a toggle or Clear can change many check boxes while the rows
         * stay the same objects with new states.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setItems(rows: List<GroupFilterBody>) {
            items.clear()
            items.addAll(rows)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_checkbox, parent, false)).apply {
                // Set once per holder and looks up the row by the holder's current position, so a
                // recycled holder toggles the row it now shows. A holder without a position finds
                // no row through getOrNull, and the tap does nothing.
                itemView.findViewById<View>(R.id.item).setOnClickListener {
                    items.getOrNull(absoluteAdapterPosition)?.let(listener)
                }
            }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = items[position]
            holder.box.text = row.title
            // Only CHECKED shows as checked; every other state shows unchecked.
            holder.box.isChecked = row.filterState == FilterState.CHECKED
        }

        override fun getItemCount(): Int = items.size

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val box: CheckBox = view.findViewById(R.id.item)
        }
    }
}
