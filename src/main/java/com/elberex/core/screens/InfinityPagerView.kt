/*
 * Hosts child screens as ViewPager pages and keeps their lifecycle in step with what is visible.
 * bindView wires the pager, the optional tabs and a page listener. setScreens builds new pages,
 * destroys the ones dropped and restores the selection. Page changes hide the page left and show
 * the new one only while this view is itself shown (isShown). The menu and toolbar follow the
 * current page.
 */
package com.elberex.core.screens

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.elberex.core.R
import com.elberex.core.screens.pager.InfinityPagerAdapter
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.tabs.TabLayout

/**
 * A screen view that shows any number of child screens as pages of a [ViewPager] (R.id.pager),
 * with a tab per page (R.id.tabs, when the layout has one) titled by the page view's title. The
 * pages are given, and may be given again, with [setScreens]. The view passes its own show,
 * pause, hide and destroy on to the page it shows; changing the page hides the page left and
 * shows the new one.
 */
abstract class InfinityPagerView<PRESENTER : Presenter<*, *, *, *>> : AndroidView<PRESENTER>() {

    /**
     * Holds the page screens and the current position; onPageSelected reads the current item
     * before the position moves.
     */
    val pagerAdapter = InfinityPagerAdapter()

    lateinit var pagerView: ViewPager
        private set

    private var tabs: TabLayout? = null
    private var title: String? = null
    /**
     * True between showed and paused; pages are shown or hidden only while it is set.
     */
    private var isShown = false

    override fun getLayoutId(): Int = R.layout.screen_infinity_pager

    override fun bindView(view: View) {
        super.bindView(view)
        pagerView = view.findViewById(R.id.pager)
        pagerView.adapter = pagerAdapter
        tabs = view.findViewById(R.id.tabs)
        tabs?.let {
            // The two listeners keep tabs and pager in step in both directions.
            pagerView.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(it))
            it.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(pagerView))
        }
        // Order matters: onPageSelected runs while the adapter still points at the page left, then
        // the adapter moves, then the toolbar and menu are rebuilt for the new page.
        pagerView.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                this@InfinityPagerView.onPageSelected(position)
                pagerAdapter.setCurrentPosition(position)
                updateToolbar()
            }
        })
    }

    /**
     * Shows [screens] as the pages. Each one not built yet gets its view, is constructed and
     * created; pages no longer given are hidden and destroyed. The selected position is kept
     * where it still exists.
     */
    open fun setScreens(screens: List<Screen<*, *, *, *, *>>) {
        // A copy is taken because setItems replaces the adapter's list further down.
        val previous = pagerAdapter.items.toList()
        // Pages no longer given are paused, hidden and then destroyed. Pages given again (by
        // equals) keep their state.
        previous.filter { it !in screens }.forEach {
            hide(it)
            it.destroy()
        }
        val progress = activity?.findViewById<View>(R.id.progress)
        // A null root marks a screen whose view has not been built yet, so pages given again are
        // not constructed twice.
        screens.filter { it.view.root == null }.forEach {
            it.view.initAndroidView(pagerView, progress, activity)
            it.construct()
            it.created()
        }
        // The current index is clamped into the new list. Example: index 3 with 2 screens gives 1;
        // an empty list gives 0.
        val position = pagerView.currentItem.coerceIn(0, (screens.size - 1).coerceAtLeast(0))
        pagerAdapter.setItems(screens)
        pagerAdapter.setCurrentPosition(position)
        tabs?.let { tabs ->
            tabs.removeAllTabs()
            screens.forEachIndexed { index, _ ->
                val tab = tabs.newTab().setCustomView(R.layout.tab_custom_view)
                tab.customView?.findViewById<TextView>(R.id.tab_title)?.text = pagerAdapter.getPageTitle(index)
                // Tabs are rebuilt from scratch, and only the tab at the kept position is
                // selected.
                tabs.addTab(tab, index == position)
            }
        }
        if (pagerView.currentItem != position) pagerView.setCurrentItem(position, false)
        // While shown, every other page is hidden and the kept one shown, since new pages were
        // only created, never shown.
        if (isShown) {
            screens.filterIndexed { index, _ -> index != position }.forEach(::hide)
            pagerAdapter.currentItem?.showed()
        }
    }

    /**
     * The page at [position] was selected; [pagerAdapter]'s current item is still the page left
     * while this runs.
     */
    open fun onPageSelected(position: Int) {
        val left = pagerAdapter.currentItem
        val selected = pagerAdapter.items.getOrNull(position)
        // Compares by identity; while the view is not shown nothing happens, and showed shows the
        // current page later.
        if (isShown && left !== selected) {
            left?.let(::hide)
            selected?.showed()
        }
    }

    /** Puts this view's title in the action bar again and rebuilds the menu (which may follow the page). */
    open fun updateToolbar() {
        setActionBar((activity as? AppCompatActivity)?.supportActionBar)
        activity?.invalidateOptionsMenu()
    }

    /** The page shown brings its menu: its resource, its preparation and its item taps. */
    override fun getMenuResourceId(): Int = pagerAdapter.currentItem?.view?.menuResourceId ?: 0

    override fun prepareMenu(menu: Menu?) {
        pagerAdapter.currentItem?.view?.prepareMenu(menu)
    }

    /**
     * False when there is no current page or its view is null.
     */
    override fun onMenuItemSelected(item: MenuItem?): Boolean = pagerAdapter.currentItem?.view?.onMenuItemSelected(item) == true

    /** Shows or hides the "new" dot of the tab at [position] ([isNewCount] above 0 shows it). */
    fun changeIsNew(position: Int, isNewCount: Int) {
        // Returns when there are no tabs, no tab at that position, or no dot in its custom view.
        val dot = tabs?.getTabAt(position)?.customView?.findViewById<View>(R.id.tab_is_new) ?: return
        dot.visibility = if (isNewCount > 0) View.VISIBLE else View.GONE
    }

    override fun getTitle(): String? = title

    /** Sets the title this view puts in the action bar. */
    fun setTitle(title: String?) {
        // Stored so getTitle returns it when updateToolbar sets the action bar again.
        this.title = title
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    override fun showed() {
        super.showed()
        isShown = true
        pagerAdapter.currentItem?.showed()
    }

    override fun paused() {
        super.paused()
        isShown = false
        pagerAdapter.currentItem?.paused()
    }

    /**
     * Unlike paused, this does not clear isShown.
     */
    override fun hided() {
        super.hided()
        pagerAdapter.currentItem?.hided()
    }

    override fun destroy() {
        super.destroy()
        // Every page is destroyed with the view, whether or not it was ever shown.
        pagerAdapter.items.forEach { it.destroy() }
    }

    private fun hide(screen: Screen<*, *, *, *, *>) {
        // Paused then hided, in the same order as the view's own lifecycle.
        screen.paused()
        screen.hided()
    }
}
