/*
 * Shows an item's reviews in a recycler list fed by the view model's items flow, and reports load
 * failures as a generic alert. Loading restarts from the first page on every resume, the next page
 * is requested when the list is scrolled to its end, and the edit screen opens either for a new
 * rating or for a change of the user's own. A review's actions dialog leads to the complaint
 * dialog, whose completion reloads the list from the first page.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.complain.dialog.ComplainContentDialogImpl
import com.elberex.complain.usecase.AddComplainUseCase
import com.elberex.complain_api.dialog.ComplainContentDialog
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.reviews.action_review_dialog.ActionReviewDialog
import kotlinx.coroutines.launch

/**
 * The reviews of a track or program ([ReviewListArguments]): the marks' summary with the user's
 * own rating or its change, then the reviews page by page; a review's actions report it.
 */
class ReviewListScreen : ElberexScreen(), ReviewListAdapter.ClickListener, OnDownScrollListener {

    private val viewModel: ReviewListViewModel by viewModels()
    private val args: ReviewListArguments get() = arguments as ReviewListArguments
    /**
     * The screen is passed as both the adapter's click listener and its scroll listener.
     */
    private val adapter = ReviewListAdapter(this, this)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_review_list, container, false)

    override fun onCreate() {
        super.onCreate()
        root.findViewById<ElberexToolbar>(R.id.toolbar).setNavigationOnClickListener { router.back() }
        root.findViewById<RecyclerView>(R.id.list).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Each emission replaces the adapter's whole list: the head row first, then every review
        // loaded so far.
        getLifeCycleScope().launch { viewModel.items.collect(adapter::setItems) }
        getLifeCycleScope().launch {
            // The flow starts at null, which shows nothing; each later failure stored by the view
            // model shows the same generic alert, never the error's own text.
            viewModel.error.collect { error -> if (error != null) showMessage(com.elberex.common_utils.notification.Message.Resource(R.string.common_some_data_not_load_alert_text)) }
        }
    }

    override fun onResume() {
        // again on return from the review's edit, which may have changed the list
        viewModel.start(args)
    }

    override fun onScrollIsDown() = viewModel.loadMore()

    /**
     * A rating picked in the list opens the edit screen as a new review starting from that rating.
     */
    override fun onClick(rating: Float) = editReview(rating, true)

    /**
     * Changing the review starts from the user's mark loaded with the first page, or 1 when there
     * is none.
     */
    override fun onEditCLick() = editReview(viewModel.userMark(), false)

    private fun editReview(rating: Float, isNew: Boolean) {
        navigate(
            LearningProgramsRouter.toEditReviewScreen(
                rating, args.itemId, args.contentType, args.moduleId, args.reviewCount, args.isFinishedEntity,
                args.isFeedbackAvailable, args.isFeedbackCommentAvailable, args.isAnotherUserFeedbackAvailable, isNew
            )
        )
    }

    override fun onReviewActionsClick(entityId: Int, userId: Int) {
        showDialog(ActionReviewDialog {
            showDialog(
                ComplainContentDialogImpl(
                    BaseApp.getApplication().assembly.getInstance(AddComplainUseCase::class.java),
                    ComplainContentDialog.Arguments(args.contentType, entityId, "review", userId) { viewModel.start(args) }
                )
            )
        })
    }
}
