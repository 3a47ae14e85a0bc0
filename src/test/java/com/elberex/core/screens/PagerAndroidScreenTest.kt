/*
 * Drives PagerAndroidScreen through its lifecycle by hand in a bare activity and checks its tabs
 * and the states of its page screens. TabsScreen returns two screen classes, each of which only
 * sets a title in onCreate, and those titles become the tab labels. open forwards to the screen
 * through the module's router and attaches its Android view to the activity content. It then calls
 * construct, created and showed in that order and idles the main looper so posted work runs before
 * the assertions. The first test switches tabs and then pauses; the second swaps in a new page
 * list and toggles a tab's new marker.
 */
package com.elberex.core.screens

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.elberex.core.R
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.Screen.ScreenState
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.tabs.TabLayout
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C10: a pager screen shows one tab per screen class, and the page of the selected tab. */
@RunWith(RobolectricTestRunner::class)
class PagerAndroidScreenTest {
    class Materials : ElberexScreen() {
        override fun onCreate() = view.setTitle("Materials")
    }

    class Certificates : ElberexScreen() {
        override fun onCreate() = view.setTitle("Certificates")
    }

    class TabsPresenter : Presenter<BaseRouter, TabsView, Interactor, ScreenArguments>()

    class TabsView : InfinityPagerView<TabsPresenter>()

    class TabsScreen @Inject constructor(presenter: TabsPresenter, view: TabsView, interactor: Interactor) :
        PagerAndroidScreen<BaseRouter, TabsPresenter, TabsView, Interactor, ScreenArguments>(presenter, view, interactor) {
        /**
         * The order of this array sets the tab order: Materials first, Certificates second.
         */
        override fun getScreenClasses() = arrayOf<Class<out Screen<*, *, *, *, *>>>(Materials::class.java, Certificates::class.java)
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * A minimal module with id 1 whose router wraps a fresh Router; the router and the module are
     * set to point at each other.
     */
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    private fun open(): TabsScreen {
        module.router.forward(TabsScreen::class.java)
        val screen = module.router.currentScreen as TabsScreen
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        screen.construct()
        screen.created()
        screen.showed()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /**
     * Reads each tab's label from its custom view's tab_title, so a tab without a custom view
     * fails here with a null error.
     */
    private fun tabTitles(tabs: TabLayout) =
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_title).text.toString() }

    @Test
    fun showsTabsAndSelectedPage() {
        val screen = open()
        val tabs = screen.view.root.findViewById<TabLayout>(R.id.tabs)
        val pager = screen.view.root.findViewById<ViewPager>(R.id.pager)
        // screens holds the page screens in the order of getScreenClasses.
        val (materials, certificates) = screen.screens

        assertEquals(listOf("Materials", "Certificates"), tabTitles(tabs))
        // At the start only the first page is attached to the pager and shown; the second is
        // created but not shown.
        assertSame(pager, materials.view.root.parent)
        assertEquals(ScreenState.STATE_SHOWED, materials.state)
        assertEquals(ScreenState.STATE_CREATED, certificates.state)

        // Selecting tab 1 moves the pager and swaps which page is shown and which is hidden.
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertSame(certificates, screen.view.pagerAdapter.currentItem)
        assertEquals(ScreenState.STATE_SHOWED, certificates.state)
        assertEquals(ScreenState.STATE_HIDED, materials.state)

        // Pausing and hiding the pager screen must hide the current page, which is now
        // Certificates rather than the first page.
        screen.paused()
        screen.hided()
        assertEquals(ScreenState.STATE_HIDED, certificates.state)
    }

    @Test
    fun newPagesReplaceOldOnesAndTabsShowNewItems() {
        val screen = open()
        val old = screen.screens
        // assembleScreenUnsafe builds a Certificates screen in the module without navigating to
        // it.
        val page = module.assembleScreenUnsafe(Certificates::class.java)
        screen.view.setScreens(listOf(page))
        // Replacing the pages destroys every old page and shows the new one.
        old.forEach { assertEquals(ScreenState.STATE_DESTROYED, it.state) }
        assertEquals(ScreenState.STATE_SHOWED, page.state)

        val tabs = screen.view.root.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Certificates"), tabTitles(tabs))
        val dot = tabs.getTabAt(0)!!.customView!!.findViewById<View>(R.id.tab_is_new)
        // A count above zero shows the tab's new dot, and a count of zero hides it with GONE.
        screen.view.changeIsNew(0, 2)
        assertEquals(View.VISIBLE, dot.visibility)
        screen.view.changeIsNew(0, 0)
        assertEquals(View.GONE, dot.visibility)
    }
}
