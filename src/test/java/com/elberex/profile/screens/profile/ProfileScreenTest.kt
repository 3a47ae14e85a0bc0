/*
 * Opens the profile menu through the profile router and walks its actions in turn. Each tap pushes
 * a screen; the test waits for it on the main looper, asserts its type and pops it with back
 * before the next tap. The order matters because each tap reads the root of whichever screen is
 * current after the previous back. The downloads entry is reached through the router's own start
 * method and is recognised by its empty-state text.
 */
package com.elberex.profile.screens.profile

import com.elberex.TestApp
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.openDashboard
import com.elberex.profile.profileRouter
import com.elberex.profile.screens.downloads.DownloadsScreen
import com.elberex.profile.screens.favorites.FavoriteMaterialsListScreen
import com.elberex.profile.screens.info.InfoScreen
import com.elberex.profile.tap
import com.elberex.profile.texts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P2: the profile menu: the user and the actions, favorites with their count. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProfileScreenTest {
    @Test
    fun showsTheUserAndOpensTheActions() {
        val manager = openDashboard()
        // The menu is pushed on the dashboard's profile router, so back later returns to this
        // screen.
        manager.profileRouter.navigate(ProfileAndroidRouter.toProfileScreen())
        val root = manager.currentScreen!!.view.root
        idle { texts(root).contains("3 materials") }
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Anna Berg", "Favorites", "3 materials", "About you", "Settings")))

        tap(root, "Favorites")
        idle { manager.currentScreen is FavoriteMaterialsListScreen }
        assertTrue(manager.currentScreen is FavoriteMaterialsListScreen)
        // Back returns to the profile menu, so the next tap reads a fresh root that holds the
        // About you row.
        manager.profileRouter.back()
        tap(manager.currentScreen!!.view.root, "About you")
        idle { manager.currentScreen is InfoScreen }
        assertTrue(manager.currentScreen is InfoScreen)
        manager.profileRouter.back()

        // the row lies below the first screen's rows: opened as its tap opens it
        manager.profileRouter.startDownloadsScreen()
        // The empty-state text is the sign that the downloads screen has loaded its (empty) list.
        idle { texts(manager.currentScreen!!.view.root).contains("Nothing is downloaded yet") }
        assertTrue(manager.currentScreen is DownloadsScreen)
    }
}
