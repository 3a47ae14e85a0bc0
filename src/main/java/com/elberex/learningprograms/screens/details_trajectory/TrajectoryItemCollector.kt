/*
 * Binds each emitted learning-item model onto the trajectory details screen. It fills the header,
 * points and deadline views, and switches the progress block between a completed summary and a
 * percentage bar. It also picks the nodes-list footer and rebinds the favorite, share, more-about
 * and comment click handlers. The handlers capture the current value, so each emission replaces
 * the previous handlers and clicks act on the latest model. State also flows back out through the
 * shared feedback flag and the screen's analytic data.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.setImage
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.services.with
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class TrajectoryItemCollector(
    private val emptyView: EmptyFrameView,
    private val feedbackDialogShown: Ref.BooleanRef,
    private val image: ElberexImageComponentView,
    private val necessaryIcon: View,
    private val offlineIcon: View,
    private val title: TextView,
    private val toolbar: ElberexToolbar,
    private val points: TextView,
    private val screen: TrajectoryDetailsScreen,
    private val takeToDate: StatusTextView,
    private val deadlineStringProvider: DetailedDeadlineStringProvider,
    private val passedStatuses: List<StatusMaterial>,
    private val progressBar: ProgressBar,
    private val progressText: TextView,
    private val progressTitle: TextView,
    private val progressSubtitle: TextView,
    private val nodesAdapter: LearningNodesAdapter,
    private val favoriteItem: MenuItem,
    private val favoriteView: View,
    private val shareItem: MenuItem,
    private val toShareBtn: View,
    private val moreAbout: View,
    private val scope: CoroutineScope,
    private val commentBtn: View,
    private val certificateAdapter: CertificateAdapter,
    private val args: TrajectoryDetailsScreen.Arguments
) : FlowCollector<LearningItemModel> {
    override suspend fun emit(value: LearningItemModel) {
        // The empty state is hidden as soon as any model arrives.
        emptyView.visibility = View.GONE
        // A missing review sets the flag to true, so it is treated the same as feedback already
        // given.
        feedbackDialogShown.element = value.review?.userHasFeedback ?: true
        // Only a positive count reaches the adapter, wrapped as a single element. A zero count
        // leaves the adapter untouched.
        if (value.certificatesCount > 0) certificateAdapter.setItems(listOf(value.certificatesCount))

        when (value.status.status) {
            StatusMaterial.SUCCESS, StatusMaterial.FAILURE -> {
            }
            else -> {
            }
        }
        image.setImage(
            value.image,
            R.drawable.ic_stub_wide_program_component
        )
        if (value.isRequired) necessaryIcon.visible() else necessaryIcon.gone()
        if (value.offline.isDownloaded) offlineIcon.visible() else offlineIcon.gone()
        title.text = value.name
        toolbar.title = value.name

        // Null points hide the label. Otherwise the value and the max are formatted into a plural
        // string.
        value.points?.let {
            points.visible()
            points.text = screen.context.quantityString(
                R.plurals.common_d_from_d_points_text,
                it.value,
                it.value,
                it.max
            )
        } ?: points.gone()

        // The deadline status drives both the label text and its status styling. A null deadline
        // hides the label.
        value.deadline?.let {
            takeToDate.text = deadlineStringProvider.getText(it.status, it.time)
            takeToDate.setStatus(it.status)
            takeToDate.visible()
        } ?: takeToDate.gone()

        // Statuses in passedStatuses count as finished. The bar and percentage are hidden, a
        // completed title is shown instead, and the nodes list loses its footer.
        if (value.status.status in passedStatuses) {
            progressBar.gone()
            progressText.gone()
            progressTitle.visible()
            progressTitle.text = screen.context.getText(R.string.common_trajectories_completed_text)
            value.points?.let {
                // The scored subtitle shows only when max is positive. A zero max or null points
                // hide it.
                if (it.max > 0) {
                    progressSubtitle.visible()
                    progressSubtitle.text = screen.context.quantityString(
                        R.plurals.common_trajectories_scored_points_out_of_text,
                        it.value,
                        it.value,
                        it.max
                    )
                } else {
                    progressSubtitle.gone()
                }
            } ?: progressSubtitle.gone()
            nodesAdapter.clearFooter()
        } else {
            progressBar.visible()
            progressText.visible()
            progressTitle.gone()
            progressSubtitle.gone()
            // Only Sequence and Date ordered tracks get the next footer. Any other order clears
            // it.
            when (value.trackOrder) {
                LearningItemTable.TrackOrder.Sequence,
                LearningItemTable.TrackOrder.Date,
                -> {
                    nodesAdapter.showNextFooter()
                }

                else -> nodesAdapter.clearFooter()
            }

            // Progress is scaled from a fraction to a percent and truncated. For example, 0.456
            // becomes 45, which is shown as 45% on a bar whose max is fixed at 100.
            val progress = (value.progress.progress * 100f).toInt()
            progressText.text = "$progress%"
            progressBar.max = 100
            progressBar.progress = progress
        }
        // The menu-item listeners return true to mark the click as consumed. The plain view
        // listeners have no return value.
        favoriteItem.setOnMenuItemClickListener {
            screen.onFavoriteClick(value)
            true
        }
        favoriteView.setOnClickListener {
            screen.onFavoriteClick(value)
        }
        shareItem.setOnMenuItemClickListener {
            screen.onShareClick(value.id, args.moduleId)
            true
        }
        toShareBtn.setOnClickListener {
            screen.onShareClick(value.id, args.moduleId)
        }
        moreAbout.setOnClickListener {
            screen.analyticTracker.sendTrackDescriptionEvent()
            screen.navigate(
                LearningProgramsRouter.toMoreAboutScreen(
                    args.moduleId, args.id, "trajectory"
                )
            )
        }
        // Visibility is set inside a coroutine launched on the given scope, so it applies when
        // that scope runs it. The block shows if there is a description, any tags, or available
        // feedback.
        scope.launch {
            moreAbout.visibility = if (value.description.isNotBlank() ||
                value.tags.isNotEmpty() ||
                value.review?.isFeedbackAvailable == true
            ) View.VISIBLE else View.GONE
        }
        // The comment button shows only when comments exist and commenting is allowed. Null
        // comments hide it too.
        value.comments?.let {
            if (it.allowCommenting) {
                commentBtn.setOnClickListener {
                    screen.onCommentClick(value)
                }
                commentBtn.visible()
            } else {
                commentBtn.gone()
            }
        } ?: commentBtn.gone()

        // The track id and name are merged into the existing analytic data through the with
        // helper. The result replaces screen.analyticData on every emission.
        screen.analyticData = with(
            screen.analyticData,
            "track_id" to value.id,
            "track_name" to value.name
        )
    }
}
