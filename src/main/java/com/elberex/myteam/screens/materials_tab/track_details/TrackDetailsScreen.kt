/*
 * Shows the details of one track: a header row followed by the track's nodes in a single list, a
 * reward-actions button, pull-to-refresh and an empty or loading view. Screen arguments supply the
 * track, user and manager ids, which are used for loading, node navigation and reward actions. The
 * view model's flows are collected in the lifecycle scope and handed to collector and
 * error-handler objects that update the toolbar, adapters, empty view and refresh layout.
 * Swipe-to-refresh and every onResume call viewModel.request(), and the results arrive through the
 * same collected flow.
 */
package com.elberex.myteam.screens.materials_tab.track_details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.learningprograms.ui.DashedItemDecorator
import com.elberex.learningprograms.ui.NodeDeadlineStringProvider
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.widgets.TrackDetailsDeadlineStringProvider
import com.elberex.screens.ScreenArguments
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

internal class TrackDetailsScreen : ElberexScreen() {

    private val viewModel by viewModels<TrackDetailsViewModel>()

    /**
     * Kept public so that other classes holding the screen, such as the item binder, can format
     * dates and times with it.
     */
    val timeHandler by lazyInject<ElberexTimeHandler>()

    private val contentIconProvider by lazyInject<ContentIconProvider>()

    private val tracker by lazyInject<MyTeamAnalyticService>()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_myteam_trajectory_details, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val headerAdapter = OneViewAdapter()
        // The node click handler reads the screen arguments at click time and does nothing if they
        // are absent. An available node opens its program details for this user and manager; an
        // unavailable one shows a "not available" message instead.
        val itemsAdapter = TeamTrackNodesAdapter(contentIconProvider,
            NodeDeadlineStringProvider(context, timeHandler)) { node ->
            arguments<Arguments>()?.run {
                if (node.isAvailable) {
                    navigate(MyTeamAndroidRouter.toProgramDetailsScreen(
                        node.id,
                        userId,
                        managerId,
                        this.userName
                    ))
                } else {
                    showMessage(Message.Resource(R.string.common_material_details_not_available_error_text))
                }
            }
        }

        val toolbarView = root.findViewById<ElberexToolbar>(R.id.toolbar)
        val listView = root.findViewById<RecyclerView>(R.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R.id.empty_view)
        val refreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.refresh_layout)
        val rewardButton = root.findViewById<FloatingActionButton>(R.id.actions)

        toolbarView.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        listView.layoutManager = LinearLayoutManager(context)
        // The header adapter comes before the items adapter, so the header row always sits above
        // the node rows.
        listView.adapter = ConcatAdapter(headerAdapter, itemsAdapter)
        // The !! makes screen creation throw if the dashed-line drawable cannot be loaded.
        val decoration = DashedItemDecorator(context, ContextCompat.getDrawable(context, R.drawable.sh_dashed_line)!!)
        listView.addItemDecoration(decoration)

        // The empty view starts in the loading state and stays there until the collector or the
        // error handler changes it.
        emptyView.state = EmptyFrameView.State.Loading

        // A pull only asks the view model for fresh data; the new result is delivered through the
        // details flow collected below.
        refreshLayout.setOnRefreshListener { viewModel.request() }

        val deadlineStringProvider = TrackDetailsDeadlineStringProvider(context, timeHandler)

        // The reward button's state is collected even when no arguments are present, but its click
        // handler is set only inside the arguments block.
        lifeCycleScope.launch {
            viewModel.rewardButton.collect(RewardButtonCollector(rewardButton))
        }

        // Without arguments the track details are never requested, so the empty view stays in the
        // loading state.
        arguments<Arguments>()?.run {
            rewardButton.setOnClickListener {
                navigate(MyTeamAndroidRouter.toRewardActions(userId, managerId))
            }

            // Upstream errors go to the error handler because catch comes before filterNotNull.
            // Null emissions are then dropped, so the collector only receives loaded details.
            lifeCycleScope.launch {
                viewModel
                    .getTrackDetails(
                        trajectoryId = this@run.trackId,
                        userId = userId,
                        managerId = managerId
                    )
                    .catch(TrackDetailsErrorHandler(this@TrackDetailsScreen, emptyView, refreshLayout))
                    .filterNotNull()
                    .collect(TrackDetailsCollector(
                        toolbarView = toolbarView,
                        screen = this@TrackDetailsScreen,
                        headerAdapter = headerAdapter,
                        itemsAdapter = itemsAdapter,
                        emptyView = emptyView,
                        list = listView,
                        refreshLayout = refreshLayout,
                        deadlineStringProvider = deadlineStringProvider
                    ))
            }
        }

        // An analytics event is sent on every onCreate, whether or not arguments are present.
        tracker.sendEmployeeTrackDetails()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen resumes, including after returning from a program details
        // screen, so the track data is reloaded.
        viewModel.request()
    }

    /**
     * The userName is passed to the program details screen, and the ids are used for loading data
     * and for navigation.
     */
    internal class Arguments(
        val trackId: Int,
        val userId: Int,
        val managerId: Int,
        val userName: String?
    ) : ScreenArguments
}
