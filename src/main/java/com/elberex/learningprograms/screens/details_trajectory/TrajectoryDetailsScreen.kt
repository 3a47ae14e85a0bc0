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
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

internal class TrajectoryDetailsScreen : ElberexScreen() {

    private val iconProvider: ContentIconProvider = BaseApp.getApplication().assembly.getInstance()

    private val elberexTimeHandler: ElberexTimeHandler by lazyInject()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_detalization_trajectory, container, false)
    }

    private val viewModel: TrajectoryDetailsViewModel by viewModels()
    private val analyticTracker: LearningProgramsAnalyitcService by lazyInject()
    private val networkStateProvider: NetworkStateProvider by lazyInject()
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
        val toolbar: ElberexToolbar = root.findViewById<ElberexToolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.menu_share_favorite)
        }
        val favoriteItem: MenuItem? = (toolbar.menu.findItem(R.id.favorite))
        val shareItem: MenuItem? = (toolbar.menu.findItem(R.id.share))

        val deadlineInfoProvider = DetailedDeadlineStringProvider(context, elberexTimeHandler)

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
                        // A locked node opens the locked dialog instead of navigating; the Info
                        // row always does.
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

        // Isolated view types and stable ids keep the certificate and node adapters from colliding
        // on type or id values; the certificate rows always come first.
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
        // Both decorations are added only if the dashed drawable resolves.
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

        val defaultToolbarHeight = toolbar.height
        val defaultHButtonSpacing = toPx(context, 8f)
        // Starts at -1 so the first offset callback is never skipped as a repeat.
        var prevTrackingPercent = -1f
        appBar.addOnOffsetChangedListener { appBarLayout, offset ->
            val maxScrollRang = appBarLayout.totalScrollRange
            // Fraction of the collapsible range scrolled, excluding the toolbar's own height; e.g.
            // range 400, toolbar 100, offset -150 gives 0.5. The toolbar height is read once,
            // before layout, so it may be 0 here; if range equals that height the division yields
            // Infinity or NaN.
            val trackingPercent = abs(offset).toFloat() / (appBarLayout.totalScrollRange - defaultToolbarHeight)
            // skip repeated offsets with the same collapse fraction
            if (prevTrackingPercent == trackingPercent) return@addOnOffsetChangedListener
            prevTrackingPercent = trackingPercent
            if (maxScrollRang > 0) {
                // The toolbar fades in twice as fast as the header collapses: fully opaque at half
                // collapse (0.5 * 2 = 1).
                toolbar.alpha = min(1f, trackingPercent * 2)
                // The back button slides left and the favorite and share buttons slide right,
                // share twice as far, so the header buttons spread apart by up to 8dp and 16dp as
                // the bar collapses.
                backContainer.translationX = -defaultHButtonSpacing * trackingPercent
                favoriteContainer.translationX = defaultHButtonSpacing * trackingPercent
                shareContainer.translationX = defaultHButtonSpacing * 2 * trackingPercent
            }
            // Menu copies of favorite and share are shown and enabled only when the header is
            // fully collapsed; otherwise the header containers handle those taps.
            if (trackingPercent >= 1f) {
                separatorCollapsed.isVisible = true
                favoriteItem?.isVisible = true
                favoriteItem?.isEnabled = true
                shareItem?.isVisible = true
                shareItem?.isEnabled = true
            } else {
                separatorCollapsed.isVisible = false
                favoriteItem?.isVisible = false
                favoriteItem?.isEnabled = false
                shareItem?.isVisible = false
                shareItem?.isEnabled = false
            }
        }

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        backContainer.setOnClickListener {
            navigate(Navigation.Back())
        }

        // Set when the program is seen as COMPLETED; the review flow consumes it once and resets
        // it so the feedback prompt is shown at most once per set.
        var showFeedbackDialog = false
        // Statuses treated as fully proceeded for non-pointed schemes, regardless of their
        // reported proceedSize.
        val feedbackStatuses = listOf(
            StatusMaterial.FAILURE,
            StatusMaterial.SUCCESS
        )

        emptyNodesView.setState(EmptyFrameView.State.Loading)

        emptyView.setState(EmptyFrameView.State.Loading)
        val toolbarView = LayoutInflater.from(context)
            .inflate(R.layout.screen_empty_support_toolbar, emptyView, false)

        val emptyToolbar: ElberexToolbar = toolbarView.findViewById(R.id.toolbar)
        emptyToolbar.setTitle(R.string.common_nothing_here_error_text)
        emptyToolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        // The empty view's list state shows a toolbar with support actions; the support flow below
        // fills its title, button and message.
        emptyView.setStateView(EmptyFrameView.State.List, toolbarView)

        // The "no nodes" placeholder follows the adapter: visible only while the submitted page
        // list is empty.
        nodesAdapter.addOnPagesUpdatedListener { _, new ->
            emptyNodesView.isVisible = new.isEmpty()
        }
        getLifeCycleScope().launch {
            viewModel.requestSupport().collect {
                toolbarView.findViewById<TextView>(R.id.title).text = it.name
                when (it.type) {
                    SupportModel.TYPE_TELEGRAM -> {
                        toolbarView.findViewById<ElberexButtonView>(R.id.primaryButton)?.apply {
                            setTitle(context.getString(R.string.support_telegram))
                            setOnClickListener { i ->
                                onTelegramSupport(it)
                            }
                        }
                        // Telegram support shows no explanatory message text.
                        toolbarView.findViewById<TextView>(R.id.message)?.text = null

                    }
                    else -> {
                        toolbarView.findViewById<ElberexButtonView>(R.id.primaryButton).apply {
                            setTitle(context.getString(R.string.common_support_request_message_support))
                            setOnClickListener { i ->
                                onMessageSupport(it)
                            }
                        }
                        toolbarView.findViewById<TextView>(R.id.message).text = context.getString(R.string.support_error_message)
                    }
                }
            }
        }

        (arguments as? Arguments)?.let { arguments ->

            // данные по программе
            getLifeCycleScope().launch {
                val flow = viewModel.request(arguments.moduleId, arguments.id)
                    .onStart {
                        emptyView.setState(EmptyFrameView.State.Loading)
                    }
                    .onEach {
                        emptyView.setState(EmptyFrameView.State.List)
                    }
                    .catch {
                        emptyView.setState(EmptyFrameView.State.ErrorLoading)
                    }
                flow.collect { item ->
                    image.component = item.image
                    // The offline badge shifts right by a double spacing when the necessity badge
                    // is present, half spacing otherwise.
                    if (item.isNecessarity) {
                        isNecessary.isVisible = true
                        isOffline.marginStart =
                            context.resources.getDimension(R.dimen.base_spacing_double).toInt()
                    } else {
                        isNecessary.isVisible = false
                        isOffline.marginStart =
                            context.resources.getDimension(R.dimen.base_spacing_half).toInt()
                    }
                    isOffline.isVisible = item.isOffline
                    title.text = item.name
                    toolbar.setTitle(item.name)
                    points.text = context.getString(R.string.points_format_counter, item.points)

                    when (item.globalStatus) {
                        LearningProgramGlobalStatus.EXPIRED -> {
                            takeToDate.isVisible = true
                            takeToDate.status = StatusTextView.Status.Failure(
                                context.getString(
                                    R.string.learning_program_global_status_expired
                                )
                            )
                        }
                        LearningProgramGlobalStatus.NEW -> {
                            takeToDate.isVisible = false
                            takeToDate.status = StatusTextView.Status.None
                        }
                        LearningProgramGlobalStatus.NEW_ITEMS_UPDATED -> {
                            takeToDate.isVisible = true
                            takeToDate.status =
                                StatusTextView.Status.Accent(context.getString(R.string.status_updated))
                        }
                        LearningProgramGlobalStatus.COMPLETED -> {
                            takeToDate.isVisible = false
                            takeToDate.status = StatusTextView.Status.None
                            showFeedbackDialog = true
                        }
                        LearningProgramGlobalStatus.CURRENT -> {
                            takeToDate.isVisible = false
                            takeToDate.status = StatusTextView.Status.None
                        }
                        LearningProgramGlobalStatus.EXPIRE -> {
                            takeToDate.isVisible = true
                            val expire = item.expires
                            val expireText =
                                deadlineInfoProvider.getString(expire).text.replaceFirst("^\\w".toRegex()) {
                                    it.value.uppercase()
                                }
                            takeToDate.status =
                                StatusTextView.Status.Warning(expireText.trim())
                        }
                    }

                    // Totals over all statistics: points only from pointed schemes, node count
                    // from all, and proceeded nodes weighted by each entry's node count, e.g.
                    // proceedSize 0.5 over 4 nodes adds 2.
                    var points = 0
                    var size = 0
                    var proceedSize = 0.0f
                    item.statistics.forEach { statistics ->
                        if (statistics.scheme.isPointed()) {
                            points += statistics.points.toInt()
                            size += statistics.nodesQuantity
                            proceedSize += statistics.proceedSize * statistics.nodesQuantity
                        } else {
                            size += statistics.nodesQuantity
                            proceedSize += if (statistics.status in feedbackStatuses) {
                                statistics.nodesQuantity.toFloat()
                            } else {
                                statistics.proceedSize * statistics.nodesQuantity
                            }
                        }
                    }
                    // With no points earned, the primary progress is the proceeded share of nodes
                    // scaled by 100 / finalPoints, and the secondary is 0. If size is 0 or
                    // finalPoints is 0, this is a float division by zero.
                    if (points == 0) {
                        progressBar.setProgressValue(
                            proceedSize / size.toFloat() * 100 / item.finalPoints,
                            0
                        )
                    } else {
                        // With points earned, primary progress is points as a percentage of
                        // finalPoints and secondary adds the proceeded node count on top; e.g.
                        // points 30, proceeded 5, finalPoints 100 gives 30 and 35.
                        progressBar.setProgressValue(
                            100f * points / item.finalPoints,
                            100f * (proceedSize + points.toFloat()) / item.finalPoints
                        )
                    }

                    progressText.text = context.getString(
                        R.string.points_format_points_value,
                        points,
                        item.finalPoints
                    )

                    // Progress titles are hidden by default and shown only for programs without
                    // final points, which instead count passed and pending modules.
                    progressTitle.isVisible = false
                    progressSubtitle.isVisible = false

                    if (item.finalPoints == 0) {
                        progressTitle.isVisible = true
                        progressSubtitle.isVisible = true

                        // Only SUCCESS counts as passed; everything else, including FAILURE,
                        // counts as pending.
                        val passed =
                            item.statistics.count { it.status == StatusMaterial.SUCCESS }
                        val count = item.statistics.size
                        progressTitle.text =
                            context.getString(
                                R.string.learning_programs_passed_modules_number,
                                passed,
                                count
                            )
                        progressSubtitle.text =
                            context.getString(R.string.learning_programs_pending_modules_number, count - passed)
                    }

                    // Click handlers are reassigned on every emission so they use the latest item.
                    favoriteItem?.setOnMenuItemClickListener {
                        onFavoriteClick(item)
                        true
                    }
                    favoriteContainer.setOnClickListener { onFavoriteClick(item) }

                    // дополнительная информация
                    moreAbout.setOnClickListener {
                        navigate(
                            BaseRouter.toArticle(
                                context.getString(R.string.more_about_trajectory),
                                item.description
                            )
                        )
                    }

                    shareContainer.isVisible = item.isAvailableShare
                    shareItem?.isVisible = item.isAvailableShare
                    shareItem?.isEnabled = item.isAvailableShare
                    shareItem?.setOnMenuItemClickListener {
                        onShareClick(item.id, item.moduleId)
                        true
                    }

                    shareContainer.setOnClickListener {
                        onShareClick(item.id, item.moduleId)
                    }

                    commentContainer.isVisible = item.isAvailableComments
                    commentContainer.setOnClickListener { onCommentClick(item) }
                }
            }

            getLifeCycleScope().launch {
                viewModel.getFavoritesFlow().collect { favorite ->
                    updateIsFavorite(favorite, favoriteItem!!, favoriteLp)
                }
            }

            getLifeCycleScope().launch {
                // Collected only for its side effects; the emitted values are discarded.
                viewModel.getNodesUpdatesList(arguments.moduleId, arguments.id).collect()
            }

            getLifeCycleScope().launch {
                val flow = viewModel.getNodesList(arguments.moduleId, arguments.id)
                    .onStart {
                        emptyNodesView.setState(EmptyFrameView.State.Loading)
                    }
                    .catch { cause ->
                        emptyNodesView.setState(EmptyFrameView.State.ErrorLoading)
                    }
                // The adapter's paging updates drive the empty-nodes visibility listener set
                // above.
                flow.collect(nodesAdapter::submitData)
            }

            getLifeCycleScope().launch {
                viewModel.getNextNode(arguments.moduleId, arguments.id).collect {
                    // The start button is visible only when there is a next node; its click
                    // handler is rebound on each emission and does nothing when the node is null.
                    btnStart.isVisible = it != null
                    it?.let { node ->
                        val currentSubtitle =
                            CurrentNodeSubtitleFormatter().format(
                                node.depth,
                                node.number
                            )
                        val title = context.getString(R.string.node_start_button)
                        btnStart.setTitle(
                            "$currentSubtitle: ${title.toLowerCase(Locale.getDefault())}"
                        )
                    }
                    // skipNextNodeCall is made before navigating to the next node.
                    btnStart.onClick(0L) { button ->
                        it?.let { node ->
                            this@TrajectoryDetailsScreen.viewModel.skipNextNodeCall()
                            analyticTracker.sendTrackOpenProgramEvent()
                            onItemClick(arguments.id, node.item)
                        }
                    }
                }
            }

            getLifeCycleScope().launch {
                viewModel.getReviewFlow().filterNotNull().collect { review ->
                    if (showFeedbackDialog && review.show) {
                        showFeedbackDialog = false
                        if (review.rate > 0) {
                            onWriteReviewClick(
                                review.rate,
                                arguments.moduleId,
                                arguments.id,
                                review.periodReview
                            )
                        } else {
                            onReviewClick(
                                arguments.moduleId,
                                arguments.id,
                                review.href,
                                review.periodReview
                            )
                        }
                    }
                }
            }
            getLifeCycleScope().launch {
                viewModel.getCommentsFlow().collect { comments ->
                    commentBadge.text = comments.count.let {
                        when {
                            // Zero or negative counts clear the badge text and status; positive
                            // counts show the number with an accent status.
                            it <= 0 -> {
                                commentBadge.status = StatusTextView.Status.None
                                null
                            }
                            else -> {
                                commentBadge.status =
                                    StatusTextView.Status.Accent(context.getString(R.string.common_comment_value))
                                it.toString()
                            }
                        }
                    }
                }
            }

            addLifecycleListener(
                object : Screen.LifecycleListener {

                    // Content is re-requested each time the screen is shown, not only on creation.
                    override fun onShowed() {
                        super.onShowed()
                        viewModel.requestContent(arguments.moduleId, arguments.id)
                    }
                }
            )
            viewModel.requestAnyData()

            viewModel.clearIsNew(arguments.moduleId, arguments.id)
        }
    }

    private fun onItemClick(trackId: Int, item: LearningItemModel) {
        // Navigation is blocked only when offline and the item has no offline copy.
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

    private fun onCommentClick(data: LearningItemModel) {
        // Comments need a network connection; offline, only an error message is shown.
        if (networkStateProvider.isConnected()) {
            navigate(LearningProgramsRouter.toCommentScreen("trajectory", data.id))
        } else {
            showMessage(CommonMessage.NoNetworkError())
        }
    }

    private fun updateIsFavorite(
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

    private fun onFavoriteClick(item: LearningItemModel) {
        (arguments as? Arguments)?.let { arguments ->
            val isFavorite = !viewModel.getFavoritesFlow().value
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

    private fun onShareClick(id: Int, moduleId: Int) {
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
     * Passed to the program screen when a node is opened; stays null unless assigned by the
     * caller.
     */
    var analyticData: LearningProgramsAnalyitcService.AnalyticData? = null

    data class Arguments(val moduleId: Int, val id: Int) : ScreenArguments
}
