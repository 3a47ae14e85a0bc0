/*
 * Shows the rewards list as a pager screen. Its title comes from the presenter's arguments, and
 * taps on the actions button go to the presenter. Loading progress is shown by swapping a
 * placeholder view in for the list rather than by a separate indicator. The presenter can hide or
 * show the actions button through calls that look it up on root.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import android.view.View
import com.elberex.core.R
import com.elberex.core.bind
import com.elberex.core.screens.InfinityPagerView
import com.elberex.core.services.Notifier
import javax.inject.Inject

class RewardsInfinityAndroidView @Inject constructor() :
    InfinityPagerView<RewardsInfinityPresenter>() {

    private val screenList by bind<View>(R.id.screen_list)
    private val listPlaceholder by bind<View>(R.id.list_placeholder)

    override fun updateToolbar() {}

    fun showConnectionError() {
        Notifier.notify(
            root,
            R.string.common_internet_connect_error_alert_text,
            length = Notifier.Length.LONG
        )
    }

    override fun getLayoutId(): Int = R.layout.screen_pager_with_fab_and_shimmer
    override fun bindView(view: View) {
        super.bindView(view)
        // The listener is attached to the view that super.bindView has just received, and every
        // tap is passed straight to presenter.onFabClick.
        view.findViewById<View>(R.id.actions).setOnClickListener {
            presenter.onFabClick()
        }
    }

    override fun getTitle(): String {
        // 1 - awarding, 2 - warning, anything else - plain badge list
        return when (presenter.arguments.details) {
            1 -> context.getString(R.string.myteam_to_award_text)
            2 -> context.getString(R.string.myteam_to_warn_text)
            else -> context.getString(R.string.myteam_badges_title_text)
        }
    }

    fun hideFab() {
        root.findViewById<View>(R.id.actions).visibility = View.GONE
    }

    fun showFab() {
        root.findViewById<View>(R.id.actions).visibility = View.VISIBLE
    }

    /**
     * These two methods always give the list and the placeholder opposite visibility, so exactly
     * one of them is on screen after either call.
     */
    fun showPlaceholder() {
        listPlaceholder.visibility = View.VISIBLE
        screenList.visibility = View.GONE
    }

    fun hidePlaceholder() {
        listPlaceholder.visibility = View.GONE
        screenList.visibility = View.VISIBLE
    }

    /**
     * Progress reuses the placeholder, so the list stays hidden from fadeInProgress until
     * fadeOutProgress shows it again.
     */
    override fun fadeInProgress() {
        showPlaceholder()
    }

    override fun fadeOutProgress() {
        hidePlaceholder()
    }
}
