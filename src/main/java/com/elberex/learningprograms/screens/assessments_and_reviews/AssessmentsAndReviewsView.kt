/*
 * Lists a program's reviews and reports load results. A successful load replaces the adapter's
 * items in one go, and a failed one keeps whatever was shown and posts a long connection-error
 * notice. Dialogs the presenter builds are created with this view's context and shown here.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews

import android.view.ViewGroup
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.services.Notifier
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.assessments_and_reviews.adapter.ReviewHolder
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.screen.list.ListAdapter

/** The reviews, one [ReviewHolder] each. */
class AssessmentsAndReviewsView : AndroidListView<AssessmentsAndReviewsPresenter, AssessmentsAndReviewsView.Adapter>() {

    override fun getTitle(): String = context.getString(R.string.lp2_reviews_title)

    /**
     * Swipe is on so that a pull can start the presenter's refresh.
     */
    override fun isSwipeEnabled(): Boolean = true

    override fun createAdapter() = Adapter(presenter)

    fun showReviews(reviews: List<FeedbackAndMeta>) {
        // onDataLoaded runs first on both outcomes, so the list leaves its loading state whatever
        // the result.
        onDataLoaded()
        adapter.items = reviews
        // The whole list is replaced, so the adapter is told that everything changed.
        adapter.notifyDataSetChanged()
    }

    fun showNetworkError() {
        onDataLoaded()
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showDialog(dialog: Dialog) {
        dialog.create(context).show()
    }

    class Adapter(presenter: AssessmentsAndReviewsPresenter) :
        ListAdapter<AssessmentsAndReviewsPresenter, FeedbackAndMeta, ReviewHolder>(presenter) {

        /**
         * Replaced only by showReviews; each holder gets the presenter to report clicks.
         */
        var items: List<FeedbackAndMeta> = emptyList()

        override fun getItem(position: Int) = items[position]

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: AssessmentsAndReviewsPresenter) =
            ReviewHolder(inflateView(parent, R.layout.item_review), presenter)
    }
}
