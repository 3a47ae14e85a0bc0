/*
 * Lists the answers waiting for review with scroll-down paging. The paging helper asks the view
 * model for a page when the list nears its end. The view model's merged map of modules to answers
 * then fills the adapter through the state flow. onResume resets the paging and requests pages
 * again, and module and answer clicks navigate with the manager id from the arguments.
 */
package com.elberex.myteam.screens.employees_tab.check_required

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.ElberexToolbar
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/**
 * The answers of a manager's team that wait for the manager's review, by module: an answer opens
 * its review, a module's action opens the module's materials. The list loads again whenever the
 * screen shows, so a reviewed answer leaves it.
 */
class CheckRequiredListScreen : ElberexScreen() {

    /**
     * The manager whose team's answers are listed; without these arguments the screen does not set
     * itself up.
     */
    class Arguments(val managerId: Int) : ScreenArguments

    private val viewModel by viewModels<CheckRequiredListViewModel>()

    /**
     * Each requested page loads for the manager in the arguments. The callback tells the paging
     * when the page ended, whether more follow, or that it failed.
     */
    private val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            // Without arguments, no page is loaded.
            val args = arguments<Arguments>() ?: return
            viewModel.load(args.managerId, page, onLoadCallback)
        }
    })

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_myteam_check_required, container, false)

    override fun onCreate() {
        super.onCreate()
        val managerId = arguments<Arguments>()?.managerId ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        toolbar.setTitle(R.string.myteam_tasks_to_check_title)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

        // The first handler opens a module's materials with the content types the view model took
        // from the module list. The second opens an answer's review for its material, user and
        // attempt.
        val adapter = CheckRequiredListAdapter(
            paging,
            { group, _ ->
                navigate(
                    MyTeamAndroidRouter.toMaterialListScreen(
                        group.module.moduleId, group.module.contentTypes, managerId, group.module.name, true
                    )
                )
            },
            { attempt, _ ->
                navigate(
                    MyTeamAndroidRouter.toTaskDetailsScreen(
                        attempt.materialType, attempt.materialId, attempt.userId, attempt.id, managerId
                    )
                )
            }
        )
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

        lifeCycleScope.launch {
            viewModel.state.collect { state ->
                emptyView.state = when (state) {
                    is CheckRequiredListViewModel.State.Loading -> EmptyFrameView.State.Loading
                    is CheckRequiredListViewModel.State.Success -> {
                        // Always gets the whole merged map, not only the newest page.
                        adapter.setItems(state.modules)
                        // Counted after setItems, so an empty map shows the empty list state.
                        if (adapter.itemCount == 0) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    }
                    is CheckRequiredListViewModel.State.Error -> {
                        emptyView.showError(state.t)
                        EmptyFrameView.State.Error
                    }
                }
            }
        }
    }

    /**
     * Returning from a review starts the paging over, so answers reviewed in the meantime drop
     * out.
     */
    override fun onResume() {
        super.onResume()
        paging.reset()
        paging.onScrollIsDown()
    }
}
