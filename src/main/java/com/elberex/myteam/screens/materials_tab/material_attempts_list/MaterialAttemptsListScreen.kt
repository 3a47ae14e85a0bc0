/*
 * Shows the team's attempts at one material in one status as a paged list. ScrollDownPagination
 * asks for pages, each request goes to the view model with this screen's arguments, and the view
 * model's stateFlow feeds both the adapter and the empty frame. onResume resets paging and asks
 * again, so the list is requested anew each time the screen resumes. A tapped attempt opens a
 * screen chosen by its material type.
 */
package com.elberex.myteam.screens.materials_tab.material_attempts_list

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
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.screens.employees_tab.check_required.CheckRequiredListAdapter
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/**
 * The team's attempts at a material in one status: a task's attempt opens its review, a track,
 * a test or a survey opens the member's results of it.
 */
class MaterialAttemptsListScreen : ElberexScreen() {

    /**
     * status is passed unchanged to the view model as the attempt status to load; title is shown
     * in the toolbar and in the list heading.
     */
    class Arguments(val contentType: String, val materialId: Int, val status: String, val title: String?, val managerId: Int) : ScreenArguments

    private val viewModel by viewModels<MaterialAttemptsListViewModel>()

    /**
     * Each page request carries the pagination's callback so the view model can report the page's
     * end or failure. With no arguments the request returns early and that callback is not called.
     */
    private val paging = ScrollDownPagination(object : OnRequestPageListener {
        override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
            val args = arguments<Arguments>() ?: return
            viewModel.load(args.contentType, args.materialId, args.managerId, args.status, page, onLoadCallback)
        }
    })

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_myteam_check_required, container, false)

    override fun onCreate() {
        super.onCreate()
        val args = arguments<Arguments>() ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        toolbar.title = args.title
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        // The adapter is handed the pagination; the two-argument handler passed first ignores its
        // input, and the trailing one opens the tapped attempt with the manager from the
        // arguments.
        val adapter = CheckRequiredListAdapter(paging, { _, _ -> }) { attempt, _ -> open(attempt, args.managerId) }
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The adapter takes a map from a module heading to its attempts, so one heading is built
        // from the arguments: id 0, the title (empty when null) and the single content type.
        val heading = MaterialAttemptModuleModel(MaterialModuleModel(0, args.title.orEmpty(), listOf(args.contentType)), 0)
        lifeCycleScope.launch {
            viewModel.stateFlow.collect { result ->
                emptyView.state = when (result) {
                    is MaterialAttemptsListViewModel.Result.Loading -> EmptyFrameView.State.Loading
                    is MaterialAttemptsListViewModel.Result.Success -> {
                        // Each Success rebuilds the whole map with the heading's count set to the
                        // attempts loaded so far, e.g. 20 after the first page and 35 after a page
                        // of 15 more.
                        adapter.setItems(mapOf(heading.copy(itemsCount = result.items.size) to result.items))
                        // An empty result shows the frame's List state; otherwise Content shows
                        // the rows.
                        if (result.items.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content
                    }
                    is MaterialAttemptsListViewModel.Result.Error -> {
                        emptyView.showError(result.t)
                        EmptyFrameView.State.Error
                    }
                }
            }
        }
    }

    /**
     * Runs on every resume: reset then a scroll-down request ask the pagination for pages again,
     * and a page number of 1 or less makes the view model replace its items instead of appending.
     */
    override fun onResume() {
        super.onResume()
        paging.reset()
        paging.onScrollIsDown()
    }

    /**
     * Picks the destination by material type: "trajectory", "tests" and "interviews" open the
     * member's results for that material, and any other type opens the task review with the
     * attempt's own id.
     */
    private fun open(attempt: MaterialAttemptModel, managerId: Int) {
        navigate(
            when (attempt.materialType) {
                "trajectory" -> MyTeamAndroidRouter.toTrackDetailsScreen(attempt.materialId, attempt.userId, managerId, attempt.userName)
                "tests" -> MyTeamAndroidRouter.toTestAnswersScreen(attempt.materialId, attempt.userId, managerId)
                "interviews" -> MyTeamAndroidRouter.toSurveyAnswersScreen(attempt.materialId, attempt.userId, managerId)
                else -> MyTeamAndroidRouter.toTaskDetailsScreen(attempt.materialType, attempt.materialId, attempt.userId, attempt.id, managerId)
            }
        )
    }
}
