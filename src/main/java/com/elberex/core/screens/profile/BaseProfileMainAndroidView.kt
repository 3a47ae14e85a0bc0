/*
 * Binds the profile dashboard layout to its presenter: bindView looks up the views, attaches the
 * widget and action adapters, builds the two tabs and starts on the progress page with a loading
 * placeholder. Row, action, rating and material taps all go through the presenter's onWidgetClick
 * with a type string. A pull or each showing calls refresh. The presenter pushes results back
 * through showProgress, showProfileData, the rating and user setters, hidePlaceholder and
 * hideRefreshing. Horizontal scrolls and long presses inside rows turn off pull-to-refresh until
 * they end, so a gesture in a row never starts a reload.
 */
package com.elberex.core.screens.profile

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.R
import com.elberex.core.data.ProfileKeys
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.screens.profile.progress.ProgressAdapter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.ElberexCountDownTimer
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.profile.ProfileAction
import com.elberex.profile.screens.profile.ProfileActionsAdapter
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.tabs.TabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

/**
 * The view of a tabbed profile dashboard: a header with the user (avatar, name, rating or results),
 * a "progress" tab with the widget rows and a "profile" tab with the profile's actions (favourites
 * with their count, info, settings, downloads). Taps go to the presenter's
 * [BaseProfileMainPresenter.onWidgetClick]; each showing and a pull reload it
 * ([BaseProfileMainPresenter.refresh]).
 * The layout (of the subclass) holds R.id.avatar, name, rating, tabs, list, actions, swipe_layout
 * and empty_view.
 */
abstract class BaseProfileMainAndroidView<ROUTER, INTERACTOR, ARGUMENTS, VIEW, PRESENTER : BaseProfileMainPresenter<ROUTER, INTERACTOR, ARGUMENTS, PRESENTER, VIEW>>(
    /** The key the dashboard is known by among the app's modules. */
    protected val key: String,
    protected val networkDialogWrapper: NetworkDialogWrapper,
    protected val deepLinkHandler: DeepLinkHandler,
    protected val timeHandler: ElberexTimeHandler,
    protected val profileKeys: ProfileKeys,
    protected val isTablet: Boolean,
    protected val configurationManager: ConfigurationManager
) : AndroidView<PRESENTER>() {

    /** The messages icon with its count, drawn once the count is known. */
    protected var menuMessagesDrawable: Drawable? = null

    /**
     * These are assigned only in bindView; any show or set call before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var refreshLayout: SwipyRefreshLayout
    private lateinit var emptyView: EmptyFrameView
    private lateinit var ratingView: TextView
    private lateinit var tabs: TabLayout
    private lateinit var list: RecyclerView
    private lateinit var actions: RecyclerView
    /**
     * Lazy, so it is built in bindView, after scrollListener, clickListener and longPressListener
     * below have been initialised; an eager initialiser would read them while they are still null.
     */
    private val widgetsAdapter by lazy {
        ProgressAdapter(presenter, DashboardAdapter(ElberexCountDownTimer(), scrollListener, clickListener, longPressListener), scrollListener)
    }
    /**
     * Maps each action to a type string; only Favorites passes the action itself as the argument.
     */
    private val actionsAdapter by lazy {
        ProfileActionsAdapter { action ->
            when (action) {
                is ProfileAction.Favorites -> presenter.onWidgetClick("favorites", null, action)
                is ProfileAction.Info -> presenter.onWidgetClick("info", null, null)
                is ProfileAction.Settings -> presenter.onWidgetClick("settings", null, null)
                is ProfileAction.Downloads -> presenter.onWidgetClick("downloads", null, null)
            }
        }
    }
    /**
     * Passes row taps straight to the presenter, including the row's callback for results it waits
     * for.
     */
    private val clickListener = object : DashboardAdapter.WidgetClickListener {
        override fun onWidgetClick(type: String, id: Int?, arg: Any?, callback: ((Any?) -> Unit)?) =
            presenter.onWidgetClick(type, id, arg, callback)
    }
    /**
     * Disables the pull while a row scrolls sideways; when scrolling ends it restores
     * isSwipeEnabled() rather than true, so subclasses that never allow the pull keep it off.
     */
    private val scrollListener = object : HorizontalScrollListener.ScrollEventListener {
        override fun onStartScrolling() {
            refreshLayout.isEnabled = false
        }

        override fun onFinishScroll() {
            refreshLayout.isEnabled = isSwipeEnabled()
        }
    }
    /**
     * Same rule for long presses: the pull is off while a press is held and restored to
     * isSwipeEnabled() on release.
     */
    private val longPressListener = object : DashboardScreen.LongPressListener {
        override fun onLongPress() {
            refreshLayout.isEnabled = false
        }

        override fun onPressUp() {
            refreshLayout.isEnabled = isSwipeEnabled()
        }
    }

    override fun bindView(view: View) {
        super.bindView(view)
        refreshLayout = view.findViewById(R.id.swipe_layout)
        emptyView = view.findViewById(R.id.empty_view)
        ratingView = view.findViewById(R.id.rating)
        tabs = view.findViewById(R.id.tabs)
        list = view.findViewById(R.id.list)
        actions = view.findViewById(R.id.actions)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = widgetsAdapter
        actions.layoutManager = LinearLayoutManager(context)
        actions.adapter = actionsAdapter
        // Starts with the subclass's setting; the listeners above restore this same value.
        refreshLayout.isEnabled = isSwipeEnabled()
        refreshLayout.setOnRefreshListener { presenter.refresh() }
        // Added in the order of ProfileMainArguments.Tab, so position 0 is progress and 1 is
        // profile.
        listOf(R.string.profile_tab_progress_text, R.string.profile_tab_profile_text).forEach { tabs.addTab(tabs.newTab().setText(it)) }
        // The first addTab already selected tab 0 before this listener existed, so no
        // onTabSelected arrives for it.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // Called directly for that reason, so the progress page shows from the start.
        showPage(0)
        // Loading stays up until the presenter calls hidePlaceholder.
        showPlaceholder()
    }

    /** Each showing loads the dashboard again. */
    override fun showed() {
        super.showed()
        // Reloads every time the screen is shown, not only the first time.
        presenter.refresh()
    }

    /** Whether a pull reloads the dashboard. */
    open fun isSwipeEnabled(): Boolean = false

    private fun showPage(position: Int) {
        // Exactly one page is visible: position 1 hides the refresh layout and shows the actions;
        // position 0 does the reverse.
        refreshLayout.isVisible = position == ProfileMainArguments.Tab.PROGRESS.value
        actions.isVisible = position == ProfileMainArguments.Tab.PROFILE.value
    }

    fun showTab(value: Int) {
        // A position with no tab is ignored; selecting a tab switches the page through the
        // listener.
        tabs.getTabAt(value)?.select()
    }

    /** The widget rows of the progress tab. */
    fun showProgress(widgets: List<Widget>) {
        widgetsAdapter.items = widgets
    }

    /** The profile tab: its actions, with the favourites' count of [widgets]. */
    fun showProfileData(widgets: List<Widget>) {
        // The count comes from the first widget only, 0 when the list is empty or the value is
        // missing.
        val favorites = widgets.firstOrNull()?.totalCount ?: 0
        actionsAdapter.setItems(listOf(ProfileAction.Favorites(favorites), ProfileAction.Info(), ProfileAction.Settings(), ProfileAction.Downloads()))
    }

    fun notifyDataSetChanged() {
        // For changes made to the current rows' items in place, without a new list.
        widgetsAdapter.notifyDataSetChanged()
    }

    /** The user's [place] and [points] in the rating; a tap opens the rating of user [id]. */
    fun showRating(id: Int, place: Int, points: Int) {
        // Place text, then " · ", then the points with their plural word, e.g. place 3 and 5
        // points give the place string, " · 5 " and the plural form for 5.
        ratingView.text = context.getString(R.string.dashboard_rating_place_text, place) + " · " +
            points + " " + context.resources.getQuantityString(R.plurals.common_point_without_number_text, points)
        ratingView.setOnClickListener { presenter.onWidgetClick("rating", id, null) }
        ratingView.isVisible = true
    }

    /** The share of the user's [count] materials done ([percent]); a tap opens the results when [clickable]. */
    fun showMaterials(percent: Int, count: Int, clickable: Boolean) {
        ratingView.text = context.getString(R.string.profile_materials_result_text, percent, count)
        // With clickable false the listener is set to null, which drops a listener left by
        // showRating.
        ratingView.setOnClickListener(if (clickable) View.OnClickListener { presenter.onWidgetClick("results", null, null) } else null)
        ratingView.isVisible = true
    }

    fun showEmptyRating() {
        ratingView.isVisible = false
    }

    fun hideRating() {
        ratingView.isVisible = false
    }

    fun setUserName(name: String?, lastName: String?) {
        // Null parts are skipped: ("Ann", null) gives "Ann", and both null give an empty name.
        root.findViewById<TextView>(R.id.name).text = listOfNotNull(name, lastName).joinToString(" ")
    }

    fun setUserAvatar(avatar: ApiFile?) {
        val view = root.findViewById<ElberexImageView>(R.id.avatar)
        // A null avatar or empty url shows the stub drawable; otherwise the image loads from the
        // file.
        if (avatar?.url.isNullOrEmpty()) (view as ImageView).setImageResource(R.drawable.ic_avatar_stub) else view.setImage(Image(avatar))
    }

    fun showPlaceholder() {
        emptyView.state = EmptyFrameView.State.Loading
    }

    fun hidePlaceholder() {
        emptyView.state = EmptyFrameView.State.Content
    }

    fun hideRefreshing() {
        // Ends the spinner of a pull; the presenter calls it when the reload is done.
        refreshLayout.isRefreshing = false
    }
}
