/*
 * Shows comment counts from each CommentsUiModel on one status badge. Unread comments take
 * priority over the total. Either count is shown as a number up to 99 and as a fixed string
 * resource above that.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.learning_programs.R
import com.elberex.learningprograms.screens.details_trajectory.model.CommentsUiModel
import kotlinx.coroutines.flow.FlowCollector

class CommentsBadgeCollector(
    private val commentBadge: StatusTextView,
    private val screen: TrajectoryDetailsScreen
): FlowCollector<CommentsUiModel?> {
    override suspend fun emit(value: CommentsUiModel?) {
        // A null emission skips every branch, so the badge keeps its previous text, status and
        // visibility.
        value?.apply {
            when {
                // Unread comments are checked first: with isNewCount 3 and count 10, the badge
                // shows "+3" with NEW status.
                this.isNewCount > 0 -> {
                    commentBadge.text = if (this.isNewCount > 99)
                        string(screen.context, R.string.common_is_new_99)
                    else
                        "+${this.isNewCount}"

                    commentBadge.status = StatusMaterial.NEW
                    commentBadge.visible()
                }
                this.count > 0 -> {
                    // This branch runs only when nothing is new. A count of 120 uses the same
                    // over-99 resource, while 7 shows "7" without a plus.
                    commentBadge.text = if (this.count > 99)
                        string(screen.context, R.string.common_is_new_99)
                    else
                        "${this.count}"

                    commentBadge.status = StatusMaterial.ASSIGNED
                    commentBadge.visibility = View.VISIBLE
                }
                else -> {
                    commentBadge.gone()
                }
            }
        }
    }
}
