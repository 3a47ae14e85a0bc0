/*
 * Shows the detail screen for one task from history: a list of answer fields plus a header with
 * status, indicator, reviewer, comment, points and send label. The presenter fills it by calling
 * the setters. bindView routes the again button to the presenter and hides the reviewer and
 * comment blocks until setReviewers or setComment show them. Empty and non-empty list states
 * toggle the scrollable content and report to an optional listener. The scroll helpers find a
 * sub-view inside a list row and scroll the outer NestedScrollView to it.
 */
package com.elberex.tasks.screens.history_task_detalization

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.OnEmptyStateListener
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.gone
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.tasks.R
import com.elberex.tasks.screens.history_task_detalization.adapter.FieldsDetailsAdapter
import com.elberex.tasks.screens.history_task_detalization.adapter.FieldsItemDecoration

class HistoryTaskDetailsView : AndroidListView<HistoryTaskDetailsPresenter, FieldsDetailsAdapter>() {

    private val againButton: ElberexButtonView by bind(R.id.complete_again_button)
    private val reviewerContainer: View by bind(R.id.reviewer_layout)
    private val reviewerName: TextView by bind(R.id.reviewer_name)
    private val reviewerData: TextView by bind(R.id.reviewer_data)
    private val statusText: TextView by bind(R.id.status_text)
    private val indicator: IndicatorComponentView by bind(R.id.indicator)
    private val commentContainer: View by bind(R.id.comment_layout)
    private val commentTextView: ExpandableTextView by bind(R.id.comment_text)
    private val btnReadFull: TextView by bind(R.id.expand_button)
    private val points: StatusTextView by bind(R.id.points)
    private val content: NestedScrollView by bind(R.id.scroll)
    private val sendLabel: TextView by bind(R.id.send_label)

    /**
     * Resolved once when the view is built, from the application's assembly by the IsTablet
     * qualifier. It selects the adapter's tablet mode and decides whether row dividers are added.
     */
    private val isTablet: Boolean = BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)

    private var emptyStateListener: OnEmptyStateListener? = null
    private var isExpandedComponent: Boolean = false

    /**
     * The presenter must also implement OnComponentClickListener, or this cast throws when the
     * adapter is created.
     */
    override fun createAdapter(): FieldsDetailsAdapter = FieldsDetailsAdapter(presenter as OnComponentClickListener, isTablet)

    override fun getEmptyViewLayoutId(): Int = R.layout.layout_tasks_empty_nothing_here

    override fun getLayoutId(): Int = R.layout.screen_answers_detalization

    override fun bindView(view: View) {
        super.bindView(view)

        againButton.setOnClickListener { presenter.onAgainClick() }

        // Dividers are added only on phones; tablet rows get none.
        if (!isTablet) {
            list.addItemDecoration(FieldsItemDecoration(context, R.drawable.decorator_list_divider_left_right_padding))
        }

        // Both blocks start hidden so nothing shows before data arrives. setReviewers and
        // setComment make them visible later.
        reviewerContainer.gone()
        commentContainer.gone()

        commentTextView.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView, isExpanded: Boolean) {
                // The button label follows the expand state. Collapsing also returns the list to
                // its first item, because the shrunken text can leave the view scrolled past
                // content.
                if (isExpanded) {
                    btnReadFull.text = context.getString(R.string.common_roll_up_button)
                } else {
                    btnReadFull.text = context.getString(R.string.common_review_read_full_button)
                    list.scrollToPosition(0)
                }
            }
        })
    }

    fun showNoInternetConnectionError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun setData(items: List<ComponentData>) {
        (adapter as FieldsDetailsAdapter).setItems(items)
    }

    fun showAgainButton() {
        againButton.visibility = View.VISIBLE
    }

    fun hideAgainButton() {
        againButton.visibility = View.GONE
    }

    /**
     * Hides only the scrollable content, not the root, and reports true to the listener.
     * onNotEmpty does the reverse.
     */
    override fun onEmpty() {
        super.onEmpty()
        content.visibility = View.GONE
        emptyStateListener?.onStateChanged(true)
    }

    /**
     * Maps the backend status code to a label and an indicator state. For example, "rejected"
     * shows the needs-improvement text with the CHANGED indicator. Any unknown code gets an empty
     * label but the COMPLETED indicator.
     */
    fun setStatus(status: String) {
        statusText.text = when (status) {
            "completed" -> context.string(R.string.common_accepted_status_text)
            "failed" -> context.string(R.string.common_declined_status_text)
            "rejected" -> context.string(R.string.common_needs_improvement_status_text)
            "checking" -> context.string(R.string.common_under_check_text)
            else -> ""
        }

        indicator.setStatus(when (status) {
            "completed" -> IndicatorComponentView.Status.COMPLETED
            "failed" -> IndicatorComponentView.Status.FAILED
            "rejected" -> IndicatorComponentView.Status.CHANGED
            "checking" -> IndicatorComponentView.Status.CHECKING
            else -> IndicatorComponentView.Status.COMPLETED
        })
    }

    /**
     * Hides the whole root, which is wider than onEmpty, which hides just the content.
     */
    fun hideContent() {
        root.visibility = View.GONE
    }

    fun showContent() {
        root.visibility = View.VISIBLE
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        content.visibility = View.VISIBLE
        emptyStateListener?.onStateChanged(false)
    }

    fun openBrowser(description: String?) {
        // The description string is parsed as a URI and handed to whichever app handles
        // ACTION_VIEW.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(description))
        activity.startActivity(intent)
    }

    fun setReviewers(reviewersList: List<ComponentData>?, date: String?) {
        // The name is the TitleComponent stored under its class key in the first reviewer's data
        // map. The block is shown only when both this title and the date are non-null; otherwise
        // it is hidden again.
        val name = reviewersList?.firstOrNull()?.data?.get(TitleComponent::class.java) as? TitleComponent
        if (name?.title != null && date != null) {
            reviewerContainer.visible()
            reviewerName.text = name.title
            reviewerData.text = date
        } else {
            reviewerContainer.gone()
        }
    }

    fun setComment(comment: String) {
        commentContainer.visible()
        // The comment text is rendered as markdown, not set as plain text.
        commentTextView.toMarkDown(comment)
    }

    fun scrollToAnswer(position: Int) {
        // This works only for a row that is currently laid out; otherwise the view holder is null
        // and nothing scrolls. The target is the row's top plus the list's top plus the sub-view's
        // top. For example, 200 + 300 + 50 scrolls content to y = 550.
        list.findViewHolderForAdapterPosition(position)?.itemView?.let {
            val commentContainer = it.findViewById<View>(R.id.comments_list)
            content.scrollTo(0, it.top + list.top + commentContainer.top)
        }
    }

    fun scrollToUserComment(position: Int) {
        list.findViewHolderForAdapterPosition(position)?.itemView?.let {
            // Same offset sum as scrollToAnswer, but aimed at the user comment container inside
            // the row.
            val userCommentContainer = it.findViewById<View>(R.id.user_comment_container)
            content.scrollTo(0, it.top + list.top + userCommentContainer.top)
        }
    }

    override fun isSwipeEnabled(): Boolean = false

    fun setPoints(count: Int, earned: Boolean) {
        // count is passed both as the plural quantity and as the format argument. Earned points
        // get SUCCESS styling, otherwise ASSIGNED, and the view is shown in either case.
        points.text = context.resources.getQuantityString(R.plurals.common_point_number_text, count, count)
        if (earned) {
            points.setStatus(StatusMaterial.SUCCESS)
        } else {
            points.setStatus(StatusMaterial.ASSIGNED)
        }
        points.visibility = View.VISIBLE
    }

    fun hidePoints() {
        points.visibility = View.GONE
    }

    fun setSendLabelText(text: String?) {
        // A null text falls back to the default sent label.
        sendLabel.text = text ?: context.getString(R.string.tasks_sent_text)
    }
}
