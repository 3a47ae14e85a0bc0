/*
 * Shows one learning trajectory: a collapsing header with image, title, points, deadline and
 * progress, above a list that joins a certificate block with the trajectory's nodes. onCreate
 * looks up the views and builds both adapters. When the screen's arguments are an Arguments, it
 * starts one lifecycle-scoped coroutine per view-model flow: item details, favorites, node list,
 * node updates, next node, review and comment count. Each flow's collector pushes data into the
 * views it was given. Two Ref holders are shared across callbacks: one carries the last header
 * fade fraction between offset events, the other carries the review-prompt flag from the item
 * collector to the review collector. Clicks come back to the screen's internal methods, which
 * check the network and then navigate.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toPx
import com.elberex.core.utils.TintUtils
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.SpaceItemDecorator
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.deeplinks.LearningProgramFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatterArguments
import com.elberex.learningprograms.dialogs.NodeCompleteDialog
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.ui.DashedItemDecorator
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import com.elberex.learningprograms.ui.NodeDeadlineStringProvider
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.google.android.material.appbar.AppBarLayout
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.viewmodel.viewModels
import kotlin.jvm.internal.Ref
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Every data flow depends on arguments being an Arguments; without one, only the view wiring and
 * the support flow run, and both empty views stay in Loading.
 */
class TrajectoryDetailsScreen : ElberexScreen() {

    /**
     * Resolved from the application's assembly when the screen object is constructed, then handed
     * to the nodes adapter for its rows.
     */
    private val iconProvider: ContentIconProvider = BaseApp.getApplication().assembly.getInstance()

    private val elberexTimeHandler: ElberexTimeHandler by lazyInject()

    /**
     * Inflated without attaching to container; the children looked up in onCreate are read through
     * root.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_detalization_trajectory, container, false)
    }

    internal val viewModel: TrajectoryDetailsViewModel by viewModels()
    internal val analyticTracker: LearningProgramsAnalyitcService by lazyInject()
    private val networkStateProvider: NetworkStateProvider by lazyInject()
    /**
     * Creates nothing that outlives the screen's lifecycle scope: every collector is launched with
     * getLifeCycleScope, and the view references captured here are used only inside those
     * collectors and listeners.
     */
    override fun onCreate() {
        super.onCreate()

        val backContainer: View = root.findViewById(R.id.ic_back_container)
        val favoriteContainer: View = root.findViewById(R.id.ic_favorite_container)
        val favoriteLp: ImageView = root.findViewById(R.id.favorite_lp)
        val shareContainer: View = root.findViewById(R.id.share_container)
        val image: ElberexImageComponentView = root.findViewById(R.id.image)
        val isNecessary: View = root.findViewById(R.id.is_necessarity)
        val isOffline: View = root.findViewById(R.id.is_offline)
        val title: TextView = root.findViewById(R.id.title)
        val points: TextView = root.findViewById(R.id.points)
        val takeToDate: StatusTextView = root.findViewById(R.id.take_to_date)
        val moreAbout: View = root.findViewById(R.id.more_about)
        val list: RecyclerView = root.findViewById(R.id.list)
        val separatorCollapsed: View = root.findViewById(R.id.separator_collapsed)
        val appBar: AppBarLayout = root.findViewById(R.id.appBar)
        val commentContainer: View = root.findViewById(R.id.comment_container)
        val commentBadge: StatusTextView = root.findViewById(R.id.comment_badge)
        val progressText: TextView = root.findViewById(R.id.progress_text)
        val progressTitle: TextView = root.findViewById(R.id.progress_title)
        val progressSubtitle: TextView = root.findViewById(R.id.progress_subtitle)
        val progressBar: ProgressBar = root.findViewById(R.id.progress)
        val btnStart: ElberexButtonView = root.findViewById(R.id.btn_start)
        val emptyView: EmptyFrameView = root.findViewById(R.id.empty_view)
        val emptyNodesView: EmptyFrameView = root.findViewById(R.id.empty_nodes_view)
        // The menu is inflated before the lookups below, so that the favorite and share items
        // exist when findItem runs.
        val toolbar: ElberexToolbar = root.findViewById<ElberexToolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.menu_share_favorite)
        }
        val favoriteItem: MenuItem? = (toolbar.menu.findItem(R.id.favorite))
        val shareItem: MenuItem? = (toolbar.menu.findItem(R.id.share))

        // This provider formats the header's deadline through the item collector; node rows get
        // their own NodeDeadlineStringProvider.
        val deadlineInfoProvider = DetailedDeadlineStringProvider(context, elberexTimeHandler)

        // Row clicks: an Info row always opens the locked dialog. A Node row opens the locked
        // dialog when its node is locked; otherwise it goes through onItemClick, with arguments.id
        // as the track id.
        val nodesAdapter: LearningNodesAdapter = LearningNodesAdapter(
            iconProvider,
            NodeDeadlineStringProvider(context, elberexTimeHandler),
            { view ->
                when (view) {
                    is LearningNodesAdapter.Item.Info -> {
                        analyticTracker.sendTrackOpenLockedEvent()
                        showDialog(NodeCompleteDialog(NodeCompleteDialog.Status.Locked()))
                    }
                    is LearningNodesAdapter.Item.Node -> {
                        if (view.node.isLocked) {
                            analyticTracker.sendTrackOpenLockedEvent()
                            showDialog(NodeCompleteDialog(NodeCompleteDialog.Status.Locked()))
                        } else {
                            (arguments as? Arguments)?.let { arguments ->
                                analyticTracker.sendTrackOpenProgramEvent()
                                onItemClick(arguments.id, view.node.item)
                            }
                        }
                    }
                }
            }
        )

        // The certificate screen is opened with the "trajectory" type and the track id from the
        // arguments; with no Arguments, the click does nothing.
        val certificateAdapter: CertificateAdapter = CertificateAdapter {
            (arguments as? Arguments)?.let { arguments ->
                navigate(
                    BaseRouter.navigateToCertificateScreen(
                        "trajectory",
                        arguments.id
                    )
                )
            }
        }

        // Isolated view types keep the two adapters' view type numbers from colliding, and
        // isolated stable ids do the same for item ids. Certificate rows come first, then node
        // rows.
        val concatAdapter: ConcatAdapter = ConcatAdapter(
            ConcatAdapter.Config.Builder()
                .setIsolateViewTypes(true)
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
                .build(),
            certificateAdapter,
            nodesAdapter
        )

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = concatAdapter
        // Both decorations are added only when the dashed drawable resolves. The spacing predicate
        // is true only for certificate positions: with one certificate row, position 0 matches and
        // position 1, the first node, does not.
        ContextCompat.getDrawable(context, R.drawable.sh_dashed_line)?.let { drawable ->
            list.addItemDecoration(DashedItemDecorator(context, drawable))
            list.addItemDecoration(
                SpaceItemDecorator(
                    toPx(context, 8f),
                    0,
                    { position -> position < certificateAdapter.itemCount }
                )
            )
        }

        // The header fades into the toolbar once its layout is known (the collapse range is
        // measured then); the first callback is never skipped as a repeat.
        val alphaRef = Ref.FloatRef().apply { element = -1f }
        // endOffset is totalScrollRange minus the toolbar height. For example, with a range of 600
        // px and a toolbar of 150 px, the fade completes at 450 px scrolled.
        appBar.post {
            appBar.addOnOffsetChangedListener(
                TrajectoryDetailsScreenOffsetChangedListener(
                    0, alphaRef, toolbar, title, appBar.totalScrollRange - toolbar.height, points,
                    favoriteContainer, shareContainer, favoriteItem!!, shareItem!!
                )
            )
        }

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        // The header's back button does the same as the toolbar's navigation icon.
        backContainer.setOnClickListener {
            navigate(Navigation.Back())
        }

        // The item collector sets it from the item (no review: as if given); until then no
        // feedback prompt is shown.
        val feedbackDialogShown = Ref.BooleanRef().apply { element = true }
        // Statuses treated as finished: the progress block gives way to the completion title.
        val feedbackStatuses = listOf(
            StatusMaterial.FAILURE,
            StatusMaterial.SUCCESS
        )

        // Shown until the nodes adapter reports its first page update.
        emptyNodesView.state = EmptyFrameView.State.Loading

        emptyView.state = EmptyFrameView.State.Loading
        // The empty state gets a toolbar of its own, with its own back navigation, so the user can
        // leave when the content is missing or fails to load.
        val toolbarView = LayoutInflater.from(context)
            .inflate(R.layout.screen_empty_support_toolbar, emptyView, false)

        val emptyToolbar: ElberexToolbar = toolbarView.findViewById(R.id.toolbar)
        emptyToolbar.setTitle(R.string.common_nothing_here_error_text)
        emptyToolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        // The empty view's list state shows a toolbar with the support button, which the support
        // flow below sets up.
        emptyView.setStateView(EmptyFrameView.State.List, toolbarView)

        // Runs on every page update, so the nodes placeholder appears whenever the list becomes
        // empty and hides once rows arrive.
        nodesAdapter.addOnPagesUpdatedListener { _, new ->
            emptyNodesView.isVisible = new.isEmpty()
        }
        // Started whether or not arguments are present; the collector fills the support parts of
        // the empty-state toolbar.
        getLifeCycleScope().launch {
            viewModel.requestSupport().collect(SupportCollector(toolbarView, this@TrajectoryDetailsScreen))
        }

        (arguments as? Arguments)?.let { arguments ->

            // данные по программе
            getLifeCycleScope().launch {
                // onStart resets the empty view to Loading each time collection starts. Any
                // upstream failure switches it to ErrorLoading and ends this collection.
                viewModel.request(arguments.moduleId, arguments.id)
                    .onStart {
                        emptyView.state = EmptyFrameView.State.Loading
                    }
                    .catch {
                        emptyView.state = EmptyFrameView.State.ErrorLoading
                    }
                    .collect(
                        TrajectoryItemCollector(
                            emptyView, feedbackDialogShown, image, isNecessary, isOffline, title, toolbar,
                            points, this@TrajectoryDetailsScreen, takeToDate, deadlineInfoProvider,
                            feedbackStatuses, progressBar, progressText, progressTitle, progressSubtitle,
                            nodesAdapter, favoriteItem!!, favoriteContainer, shareItem!!, shareContainer,
                            moreAbout, this, commentContainer, certificateAdapter, arguments
                        )
                    )
            }

            getLifeCycleScope().launch {
                // The same favoriteItem and header icon are passed here, so both track the
                // favorite state together.
                viewModel.favoritesFlow.collect(FavoriteCollector(this@TrajectoryDetailsScreen, favoriteItem!!, favoriteLp))
            }

            getLifeCycleScope().launch {
                // Collected only to keep the updates running; the emitted values are dropped.
                viewModel.getNodesUpdatesList(arguments.moduleId, arguments.id).collect()
            }

            getLifeCycleScope().launch {
                // Node loading and error states are driven through the nodes placeholder, while
                // the adapter receives the node data.
                viewModel.getNodesList(arguments.moduleId, arguments.id)
                    .onStart { NodesLoadingAction(emptyNodesView)() }
                    .catch { cause -> NodesErrorAction(emptyNodesView)(cause) }
                    .collect(NodesCollector(nodesAdapter))
            }

            getLifeCycleScope().launch {
                // The start button is driven by the next node to take in this track.
                viewModel.getNextNode(arguments.moduleId, arguments.id)
                    .collect(NextNodeCollector(btnStart, this@TrajectoryDetailsScreen, arguments))
            }

            getLifeCycleScope().launch {
                // The prompt is offered once, for a finished track whose review the user has not
                // given yet.
                viewModel.reviewFlow.filterNotNull().collect { review ->
                    if (!feedbackDialogShown.element) {
                        feedbackDialogShown.element = true
                        viewModel.showReviewDialog(
                            review.id, arguments.moduleId, review.contentType, review.reviewCount,
                            review.isFinished, review.isFeedbackAvailable, review.isFeedbackCommentAvailable,
                            review.isAnotherFeedbackAvailable, review.isNewReview
                        )
                    }
                }
            }
            getLifeCycleScope().launch {
                // The badge count is refreshed by requestCommentsCount in onResume.
                viewModel.commentsFlow.collect(CommentsBadgeCollector(commentBadge, this@TrajectoryDetailsScreen))
            }

            addLifecycleListener(
                object : Screen.LifecycleListener {

                    // Runs every time the screen is shown, not only on creation, so the content is
                    // requested again on each return.
                    override fun onShowed() {
                        super.onShowed()
                        viewModel.requestContent(arguments.moduleId, arguments.id)
                    }
                }
            )
            viewModel.requestAnyData()

            // Called once per onCreate for this module and track.
            viewModel.clearIsNew(arguments.moduleId, arguments.id)
        }
    }

    /**
     * Navigation is blocked only when there is no network and the item is not available offline.
     * If the item is available offline, it opens even without a connection. analyticData is passed
     * as it stands and may be null.
     */
    internal fun onItemClick(trackId: Int, item: LearningItemModel) {
        if (!networkStateProvider.isConnected() && !item.offline.isAvailable) {
            showMessage(CommonMessage.NoNetworkError())
        } else navigate(
            LearningProgramsRouter.toProgramScreen(
                item.id,
                trackId = trackId,
                analyticData = analyticData
            )
        )
    }

    /**
     * Unlike programs, comments need the network even for items that are available offline.
     */
    internal fun onCommentClick(data: LearningItemModel) {
        if (networkStateProvider.isConnected()) {
            navigate(LearningProgramsRouter.toCommentScreen("trajectory", data.id))
        } else {
            showMessage(CommonMessage.NoNetworkError())
        }
    }

    /**
     * The same tinted drawable is set on the toolbar item and on the header icon, so whichever of
     * them is visible shows the current state.
     */
    internal fun updateIsFavorite(
        isFavorite: Boolean,
        favoriteItem: MenuItem,
        favoriteIcon: ImageView
    ) {
        val drawable = if (isFavorite) {
            TintUtils.setDrawableTint(
                context,
                R.drawable.ic_bookmark_active,
                R.color.favoriteActive
            )
        } else {
            TintUtils.setDrawableTint(
                context,
                R.drawable.ic_bookmark,
                R.color.navBarElement
            )
        }
        favoriteItem.icon = drawable
        favoriteIcon.setImageDrawable(drawable)
    }

    /**
     * The new state is the inverse of the flow's current value. The snackbar shows the requested
     * state right away and does not wait for the view model's result.
     */
    internal fun onFavoriteClick(item: LearningItemModel) {
        (arguments as? Arguments)?.let { arguments ->
            val isFavorite = !viewModel.favoritesFlow.value
            viewModel.onFavoriteClick(
                arguments.moduleId,
                item,
                isFavorite
            )
            if (isFavorite) {
                FavoriteAddedSnackBar(root)
            } else {
                FavoriteRemovedSnackBar(root)
            }
        }
    }

    /**
     * The shared link is the web URL that the formatter builds from the module id and the item id.
     */
    internal fun onShareClick(id: Int, moduleId: Int) {
        navigate(
            BaseRouter.toShareLink(
                LearningProgramFormatter().formatWebUrl(
                    LearningProgramFormatterArguments(
                        moduleId = moduleId,
                        id = id
                    )
                )
            )
        )
    }

    /**
     * Asks for the comment count again on every resume, so the badge is refreshed after coming
     * back from another screen.
     */
    override fun onResume() {
        super.onResume()

        (arguments as? Arguments)?.let { arguments ->
            viewModel.requestCommentsCount(
                arguments.moduleId,
                arguments.id
            )
        }
    }

    /**
     * Stays null unless set from outside; it is forwarded unchanged to the program screen in
     * onItemClick.
     */
    var analyticData: LearningProgramsAnalyitcService.AnalyticData? = null

    /**
     * moduleId and id are passed together to every view-model request; id is the track id used for
     * program and certificate navigation.
     */
    data class Arguments(val moduleId: Int, val id: Int) : ScreenArguments

    companion object {
        /**
         * Fades the header into the toolbar while the bar collapses between [startOffset] and
         * [endOffset] (pixels scrolled): the toolbar shows, the title and [subtitleView] fade out.
         * Once fully collapsed the toolbar's favorite and share items take over from the header's
         * buttons. [alphaRef] keeps the last fraction, so a repeated offset changes nothing.
         */
        fun handleOffsetChanged(
            startOffset: Int,
            alphaRef: Ref.FloatRef,
            toolbar: ElberexToolbar,
            titleView: View,
            endOffset: Int,
            subtitleView: View,
            favoriteView: View,
            shareView: View,
            favoriteItem: MenuItem,
            shareItem: MenuItem,
            layout: AppBarLayout?,
            offset: Int,
        ) {
            // A missing layout or a non-positive range stops here, which also keeps the division
            // below from running with a zero divisor.
            if (layout == null || endOffset <= startOffset) return
            // Example: start 0, end 450, offset -225 gives abs 225, so fraction is 225 / 450 =
            // 0.5. Offsets outside the range clamp to 0 or 1.
            val fraction = ((abs(offset) - startOffset).toFloat() / (endOffset - startOffset)).coerceIn(0f, 1f)
            // The fraction is compared exactly; only an unchanged value, such as repeated offsets
            // while fully expanded or fully collapsed, skips the view updates.
            if (alphaRef.element == fraction) return
            alphaRef.element = fraction
            // The toolbar becomes opaque twice as fast as the header fades: fraction 0.25 gives
            // alpha 0.5, and fraction 0.5 already gives 1.
            toolbar.alpha = min(1f, fraction * 2)
            titleView.alpha = 1f - fraction
            subtitleView.alpha = 1f - fraction
            // True only once the fraction has clamped to 1, which means the offset has reached
            // endOffset.
            val collapsed = fraction >= 1f
            favoriteView.isVisible = !collapsed
            favoriteItem.isVisible = collapsed
            favoriteItem.isEnabled = collapsed
            // The toolbar share item appears only if the header's share view is visible, so it
            // mirrors whether sharing was offered; its enabled state follows its visibility.
            shareItem.isVisible = collapsed && shareView.isVisible
            shareItem.isEnabled = shareItem.isVisible
        }
    }
}
