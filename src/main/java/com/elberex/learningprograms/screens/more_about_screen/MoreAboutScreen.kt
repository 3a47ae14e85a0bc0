/*
 * Shows a stored track or program in a TrajectoryAboutDialog. onCreate collects
 * MoreAboutViewModel's item flow and shows the dialog for each item, and onResume asks the view
 * model for content. A failing flow shows the error and goes back. The dialog's review action
 * hides the sheet and opens the review list; dismissing the sheet leaves this screen only while it
 * is still the router's current screen.
 */
package com.elberex.learningprograms.screens.more_about_screen

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryAboutDialog
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.IsTransparentScreen
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * "More about" a track or program: the stored item's details in a sheet over the page it was
 * opened from (TrajectoryAboutDialog); closing the sheet closes the screen.
 */
@IsTransparentScreen
internal class MoreAboutScreen : ElberexScreen() {

    /**
     * contentType is passed to the view model together with the module and item ids.
     */
    class Arguments(val moduleId: Int, val id: Int, val contentType: String) : ScreenArguments

    private val viewModel: MoreAboutViewModel by viewModels()
    private val timeHandler: ElberexTimeHandler by lazyInject()

    override fun onCreate() {
        super.onCreate()
        // With arguments of another type, nothing is loaded and no sheet is shown.
        val args = arguments as? Arguments ?: return
        getLifeCycleScope().launch {
            viewModel.getLearningItem(args.moduleId, args.id, args.contentType)
                .catch { error ->
                    showMessage(CommonMessage.error(error))
                    // After an error the screen leaves, since it has nothing to show.
                    navigate(Navigation.Back())
                }
                .collect { item ->
                    showDialog(TrajectoryAboutDialog(DetailedDeadlineStringProvider(context, timeHandler), item) {
                        // the sheet closes as the review list takes over
                        hideDialog()
                        // Opens the review list only if the item has review data.
                        openReviews(args.moduleId, item)
                    })
                    // Set after each showDialog, on the dialog that was just shown.
                    dialog?.setOnDismissListener {
                        // When the review list has opened over this screen, closing the sheet does
                        // not navigate back from the review list.
                        if (router.currentScreen === this@MoreAboutScreen) navigate(Navigation.Back())
                    }
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Asked on every resume, for example on return from the review list.
        viewModel.requestContent()
    }

    private fun openReviews(moduleId: Int, item: LearningItemModel) {
        // An item without review data opens nothing.
        val review = item.review ?: return
        // Reviews count as finished when the item's status is SUCCESS or FAILURE; the review count
        // and the three feedback flags come from the item's review data.
        navigate(
            LearningProgramsRouter.toReviewListScreen(
                item.id, moduleId, item.contentType, review.count,
                item.status.status == StatusMaterial.SUCCESS || item.status.status == StatusMaterial.FAILURE,
                review.isFeedbackAvailable, review.isFeedbackCommentAvailable, review.isAnotherUserFeedbackAvailable
            )
        )
    }
}
