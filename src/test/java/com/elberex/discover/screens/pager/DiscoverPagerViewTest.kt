/*
 * Opens the discover module as its drawer entry does, then reads the first tab's list of
 * materials, the description line of a row, the tab titles and the effect of a search. Loading
 * runs off the main thread, so firstTab polls the looper until the first tab's adapter holds the
 * expected titles. setUp must log in and start the launcher before the module is replaced.
 */
package com.elberex.discover.screens.pager

import android.os.Looper
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import androidx.recyclerview.widget.RecyclerView
import com.elberex.discover.R
import com.elberex.discover.screens.list.DiscoverListScreen
import com.elberex.discover.screens.list.DiscoverListView
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** D1: the discover feed from the drawer: a tab per category with its materials and their counts; search narrows every tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DiscoverPagerViewTest {
    private lateinit var pager: DiscoverPagerScreen

    @Before
    fun setUp() {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        // A null second argument opens module 110 at its first screen, which must be the
        // DiscoverPagerScreen.
        moduleManager.replaceModule(110, null)
        pager = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as DiscoverPagerScreen
    }

    /** The titles listed on the first tab, once [ready] holds for them. */
    private fun firstTab(ready: (List<String?>) -> Boolean): List<String?> {
        // This keeps the last titles seen, so a timeout still returns something for the assertion
        // to compare.
        var titles = emptyList<String?>()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The first tab may not exist yet, so any missing piece of this chain yields an empty
            // list rather than a crash.
            val page = pager.view.pagerAdapter.items.firstOrNull() as? DiscoverListScreen
            titles = (page?.view?.root?.findViewById<RecyclerView>(R.id.list)?.adapter as? DiscoverListView.Adapter)?.items.orEmpty().map { it.name }
            // Returns as soon as the predicate accepts the titles; otherwise it tries again after
            // a 50 ms sleep, up to 100 times.
            if (ready(titles)) return titles
            Thread.sleep(50)
        }
        return titles
    }

    @Test
    fun listsTheCategoriesAndTheirMaterials() {
        assertEquals(listOf("A day at the warehouse", "Meet the sales team"), firstTab { it.size == 2 })
        val list = (pager.view.pagerAdapter.items.first() as DiscoverListScreen).view.root.findViewById<RecyclerView>(R.id.list)
        // The second row's description joins its likes and views, using the singular "like" for a
        // count of one.
        assertEquals("1 like · 45 views", list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.description)?.text.toString())
        // There is one tab per category, titled in this order.
        assertEquals(listOf("Stories", "How-to"), pager.view.pagerAdapter.items.map { it.view.title })

        // The search goes through the presenter, and the first tab then shows only the matching
        // material.
        pager.presenter.onSearchQueryChanged("sales")

        assertEquals(listOf("Meet the sales team"), firstTab { it.size == 1 })
    }
}
