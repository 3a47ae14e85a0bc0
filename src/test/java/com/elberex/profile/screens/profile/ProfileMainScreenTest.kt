/*
 * Opens the dashboard under a tablet-width qualifier, where the first screen is the tabbed main
 * screen, and checks the user header and the widget texts. It then selects the second tab and
 * waits for its favorites count. Tapping Favorites must push the favorites list screen.
 */
package com.elberex.profile.screens.profile

import com.elberex.TestApp
import com.elberex.profile.R
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.openDashboard
import com.elberex.profile.screens.favorites.FavoriteMaterialsListScreen
import com.elberex.profile.tap
import com.elberex.profile.texts
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P1: on tablets the profile module shows its tabbed dashboard: the user with the rating, the widgets, the profile's actions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, qualifiers = "sw600dp")
class ProfileMainScreenTest {
    @Test
    fun showsTheUserTheWidgetsAndTheProfileTab() {
        val manager = openDashboard()
        // The cast fails the test outright if the sw600dp configuration did not open the main
        // screen.
        val screen = manager.currentScreen as ProfileMainScreen
        val root = screen.view.root
        idle { texts(root).contains("Continue learning") }
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Anna Berg", "4 place · 120 points", "Welcome to the company")))

        // Selecting tab index 1 is what brings the favorites count text into the same root, so the
        // wait below depends on this step.
        root.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle { texts(root).contains("3 materials") }
        tap(root, "Favorites")
        idle { manager.currentScreen is FavoriteMaterialsListScreen }
        assertTrue(manager.currentScreen is FavoriteMaterialsListScreen)
    }
}
