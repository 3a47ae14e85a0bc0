/*
 * Tests the favorites list opened from the dashboard, using the three favorites in the stub
 * server's store. The tests call presenter methods directly instead of tapping, and read titles
 * from the adapter items. One test runs search, filter, sort and removal in sequence, undoing each
 * search or filter before the next step. The other stops the server to show that an offline
 * removal is applied locally while the server store keeps the item.
 */
package com.elberex.profile.screens.favorites

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.openDashboard
import com.elberex.profile.R
import com.elberex.profile.profileRouter
import com.elberex.stubserver.FavoritesRoutes
import com.elberex.stubserver.int
import com.elberex.stubserver.string
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P4: the user's favorites from the server: search, type filter, sort, removal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FavoriteMaterialsListScreenTest {
    /**
     * A getter, so the test application's server is read on every use.
     */
    private val server get() = (BaseApp.getApplication() as TestApp).server

    /**
     * The cast throws if an item has no title component.
     */
    private fun FavoriteMaterialsListScreen.titles() =
        (view.recyclerView.adapter as FavoriteMaterialsListAdapter).items.map { (it.data[TitleComponent::class.java] as TitleComponent).title }

    private fun openFavorites(): FavoriteMaterialsListScreen {
        val manager = openDashboard()
        manager.profileRouter.startFavoritesScreen()
        val screen = manager.currentScreen as FavoriteMaterialsListScreen
        // Waits until all three favorites have loaded.
        idle { screen.view.recyclerView.adapter!!.itemCount == 3 }
        return screen
    }

    @Test
    fun searchesFiltersSortsAndRemoves() {
        val screen = openFavorites()
        // the latest marked first
        assertEquals(listOf("Sales kick-off", "Shelf check", "Welcome to the company"), screen.titles())
        // hidden while the first read found none, the search comes back with the server's favorites
        idle { screen.view.menu?.findItem(R.id.search)?.isVisible == true }
        assertTrue(screen.view.menu!!.findItem(R.id.search).isVisible)

        // Search ignores case: "SHELF" finds "Shelf check".
        screen.presenter.onSearchChange("SHELF")
        assertEquals(listOf("Shelf check"), screen.titles())
        // Clears the search, so the filter below starts from the full list.
        screen.presenter.onSearchChange("")

        screen.presenter.onFilterClick()
        // Checks the first option of the type filter, which keeps only the event favorite.
        screen.presenter.onClick(null, 0, true)
        screen.presenter.onFilterApplyClick()
        assertEquals(listOf("Sales kick-off"), screen.titles())
        screen.presenter.onFilterClick()
        // Unchecks the same option and applies it, bringing back the full list.
        screen.presenter.onClick(null, 0, false)
        screen.presenter.onFilterApplyClick()

        // Sort 1 puts the latest marked first, the same as the default order; sort 2 reverses it.
        screen.presenter.onSortApplyClick(1)
        assertEquals(listOf("Sales kick-off", "Shelf check", "Welcome to the company"), screen.titles())
        screen.presenter.onSortApplyClick(2)
        assertEquals(listOf("Welcome to the company", "Shelf check", "Sales kick-off"), screen.titles())

        // Removes task 81, "Shelf check", which sits at position 1 in the sorted list.
        screen.presenter.onRemoveFromFavoriteClick("task", 81, 1)
        idle { screen.view.recyclerView.adapter!!.itemCount == 2 }
        // Sort 2 stays in force after the removal.
        assertEquals(listOf("Welcome to the company", "Sales kick-off"), screen.titles())
        // The server store no longer holds that favorite.
        assertNull(server.store.find(FavoritesRoutes.FAVORITES) { it.int("entity_id") == 81 })
    }

    /** A change the server can't be told of waits: the list already leaves the item out. */
    @Test
    fun keepsAChangeTheServerMissed() {
        openFavorites()
        val favorites = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
        // With the server stopped, the update cannot reach it.
        server.stop()
        // false marks the event as no longer a favorite.
        runBlocking { favorites.updateFavorite(FavoriteOfflineBean(EntityKey("event", 71), false)) }
        // getFavorites already leaves the event out.
        assertEquals(listOf("Shelf check", "Welcome to the company"), runBlocking { favorites.getFavorites() }.map { it.name })
        // The server store still holds the event favorite.
        assertNotNull(server.store.find(FavoritesRoutes.FAVORITES) { it.string("entity_type") == "event" })
    }
}
