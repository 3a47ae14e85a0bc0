/*
 * Hosts a pager of tab screens for the events module and routes menu setup, arguments and results
 * to the pages. setScreens fills two lookups, tab key to page index and page index to screen, so
 * it must run before showTabByString or setArgumentsToScreen can find anything. Page changes are
 * passed on to the presenter, and the menu is taken from whichever page is current.
 */
package com.elberex.events.screens.home

import android.view.Menu
import com.elberex.core.getModuleTitle
import com.elberex.core.screens.InfinityPagerView
import com.elberex.events.screens.details.EventDetailsArguments
import com.elberex.events.screens.events.EventsScreen
import com.elberex.events.screens.planing.PlansScreen
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.base.AndroidView

class EventsHomeView : InfinityPagerView<EventsHomePresenter>() {
    /**
     * Keyed by getTabsMapKey, so any screen that is neither plans nor events goes under the null
     * key, and the last such screen added wins.
     */
    private val tabsMap = mutableMapOf<String?, Int>()
    private val tabsScreens = mutableMapOf<Int?, Screen<*, *, *, *, *>>()

    override fun getTitle(): String = getModuleTitle()

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        presenter.onPageSelected(position)
    }

    override fun setScreens(screens: List<Screen<*, *, *, *, *>>) {
        super.setScreens(screens)
        // Each screen is registered under its page index and constructed here, and updateToolbar
        // runs only once all of them are in place.
        screens.forEachIndexed { index, screen ->
            tabsMap[getTabsMapKey(screen)] = index
            tabsScreens[index] = screen
            screen.construct()
        }
        updateToolbar()
    }

    override fun prepareMenu(menu: Menu?) {
        // Menu setup is left wholly to the current page's view; with no current page nothing is
        // prepared.
        currentView?.prepareMenu(menu)
    }

    override fun getMenuResourceId(): Int {
        return currentView?.menuResourceId ?: super.getMenuResourceId()
    }

    private val currentView: AndroidView<*>?
        get() = pagerAdapter.getCurrentItem()?.view

    fun showTabByString(tab: String) {
        if (screen is EventsHomeScreen) {
            // An unknown tab string falls back to the first page, so "archive" would give index 0;
            // a screen that is not EventsHomeScreen ignores the call.
            val index = tabsMap[tab] ?: 0
            showTab(index)
        }
    }

    private fun showTab(index: Int) {
        pagerView.currentItem = index
    }

    private fun getTabsMapKey(screen: Screen<*, *, *, *, *>): String? {
        return when (screen) {
            is PlansScreen -> "plans"
            is EventsScreen -> "scheduled"
            else -> null
        }
    }
    
    fun setArgumentsToScreen(arguments: TabEventsArguments) {
        // A tab missing from tabsMap gives a null key, which tabsScreens never holds, so the
        // deep-link arguments are dropped.
        val key = tabsMap[arguments.tab]
        tabsScreens[key]?.let { screen ->
            (screen as? Screen<*, *, *, *, ScreenArguments>)?.arguments = arguments.deeplink
        }
    }

    fun setArgumentsToCurrentScreen(arguments: EventDetailsArguments) {
        (pagerAdapter.getCurrentItem() as? Screen<*, *, *, *, ScreenArguments>)?.arguments = arguments
    }

    fun setResultArgumentsToScreen(arguments: ResultScreenArguments) {
        // Result arguments reach the screen behind the current page's view; nothing happens when
        // there is no current page.
        currentView
            ?.screen
            ?.setResultArguments(arguments)
    }
}
