/*
 * Shows every review of one program on a swipe-refreshable list. A load walks all result pages in
 * one coroutine and hands the whole list to the view at once. A sent report triggers a full
 * reload.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.categories.data.successOrThrow
import com.elberex.complain.dialog.ComplainContentDialogImpl
import com.elberex.complain.usecase.AddComplainUseCase
import com.elberex.complain_api.dialog.ComplainContentDialog
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.repository.runCoroutine
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.api.LearningReviewsApi
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.reviews.action_review_dialog.ActionReviewDialog
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads all the reviews of the arguments' program; a review's actions report it, and the list reloads. */
class AssessmentsAndReviewsPresenter @Inject constructor(
    private val api: LearningReviewsApi,
    private val userStorage: UserStorage,
    private val addComplainUseCase: AddComplainUseCase,
) : ListPresenter<LearningProgramsRouter, AssessmentsAndReviewsView, Interactor, AssessmentsAndReviewsScreenArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    /**
     * A refresh repeats the full multi-page load rather than fetching only new items.
     */
    override fun onRefresh() = load()

    private fun load() {
        runCoroutine<List<FeedbackAndMeta>> {
            onStart { view.fadeInProgress() }
            execute {
                val reviews = mutableListOf<FeedbackAndMeta>()
                // page starts at 1 and becomes null when meta is missing or nextPage() returns
                // null. With three pages the loop requests 1, 2 and 3 and appends them in that
                // order.
                var page: Int? = 1
                while (page != null) {
                    // A failure on any page throws out of execute, so reviews gathered from
                    // earlier pages are dropped and the error is shown instead.
                    val dto = api.getReviews(PROGRAM_TYPE, arguments.programId, page).successOrThrow()
                    dto.reviews.orEmpty().mapTo(reviews) {
                        // A review is the user's own when its userId matches the stored user's id;
                        // an isHidden of null counts as not hidden.
                        FeedbackAndMeta(it, it.userId == userStorage.user.id, it.isHidden == true)
                    }
                    page = dto.meta?.nextPage()
                }
                reviews
            }
            onSuccess { view.showReviews(it) }
            onError { view.showNetworkError() }
            onCompleted { view.fadeOutProgress() }
        }
    }

    fun onReviewActionsClick(review: FeedbackAndMeta) {
        // A row without feedback has nothing to report, so the click does nothing.
        val feedback = review.feedback ?: return
        // The report dialog opens only from the action dialog's callback, and the report's own
        // callback reloads the list.
        view.showDialog(ActionReviewDialog {
            view.showDialog(
                ComplainContentDialogImpl(
                    addComplainUseCase,
                    ComplainContentDialog.Arguments(PROGRAM_TYPE, feedback.entityId, "review", feedback.userId) { load() }
                )
            )
        })
    }

    private companion object {
        const val PROGRAM_TYPE = "learning_programs"
    }
}
