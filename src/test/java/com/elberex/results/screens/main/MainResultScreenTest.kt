/*
 * Starts the launcher after login and opens the results module in two ways: by replacing the
 * current module with it, as from the drawer, and by following a link that picks the learning tab
 * with a type filter. learningRows finds the learning list inside the pager, idles until data can
 * arrive and maps every visible row to a title, so both tests compare plain string lists. The
 * activity kept from setUp is used to build an options menu and to check for the filter item.
 */
package com.elberex.results.screens.main

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.results.R
import com.elberex.results.screens.certificate_list.CertificateListScreen
import com.elberex.results.screens.kpi.category.KpiCategoriesScreen
import com.elberex.results.screens.material_list.MaterialListAndroidScreen
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import java.time.Duration

/** RS1: the results module opens on its pager; the learning tab lists the user's results by group, filtered by the link or its menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class MainResultScreenTest {
    private lateinit var moduleManager: ModuleManager
    private lateinit var activity: android.app.Activity

    @Before
    fun setUp() {
        logIn()
        // get() returns the started activity, which is kept for the options menu check.
        activity = startActivities(LauncherIntent(null)).get()
        moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    }

    private fun pager() = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as MainResultScreen

    /** The rows of the learning tab once loaded: group titles and material titles. */
    private fun learningRows(): List<String?> {
        // The learning page is found by its type among the pager's screens, not by its tab index.
        val list = pager().screens.filterIsInstance<MaterialListAndroidScreen>().single().view.root.findViewById<RecyclerView>(R.id.list)
        val adapter = list.adapter as ExpandableMaterialsComponentAdapter
        // Idles the main looper one simulated second at a time, with a short real sleep between
        // tries.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (adapter.itemCount > 0) return@repeat
            Thread.sleep(50)
        }
        // The title is taken from a TitleComponent, or else from a TitleDescriptionComponent; a
        // row with neither gives null.
        return adapter.visibleItems.map { it as ComponentData }
            .map { it.get<TitleComponent>()?.title ?: it.get<TitleDescriptionComponent>()?.titleText }
    }

    @Test
    fun opensFromTheDrawerWithItsTabsAndResults() {
        // Replaces the current module with module 108, passing null as the second argument.
        moduleManager.replaceModule(108, null)

        // Three pages, in this order: material list, KPI categories and certificates.
        assertEquals(
            listOf(MaterialListAndroidScreen::class.java, KpiCategoriesScreen::class.java, CertificateListScreen::class.java),
            pager().screens.map { it.javaClass }
        )
        // Six rows come back unfiltered; the filtered link in the next test keeps only the first
        // three.
        assertEquals(listOf("Learning", "Sales onboarding", "Product track", "Tests and surveys", "Safety basics", "Customer survey"), learningRows())
    }

    @Test
    fun aLinkFiltersTheResultsByTypeAndTheTabBringsItsFilterMenu() {
        moduleManager.forward("elberex://app/results/108/learning/learning_items")

        // The learning_items path in the link reduces the list to the first three rows of the
        // unfiltered case.
        assertEquals(listOf("Learning", "Sales onboarding", "Product track"), learningRows())
        val menu = RoboMenu(activity)
        // The activity fills a RoboMenu directly, so its items can be inspected without a real
        // action bar; the filter item must be present while the results pager is shown.
        activity.onCreateOptionsMenu(menu)
        assertNotNull(menu.findItem(R.id.filter))
    }
}
