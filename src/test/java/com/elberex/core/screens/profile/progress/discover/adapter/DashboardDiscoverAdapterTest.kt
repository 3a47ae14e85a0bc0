/*
 * Checks that the dashboard's progress rows hand every tap to the presenter's onWidgetClick, and
 * that they show a like only after the presenter reports it back. The inner Dashboard presenter
 * records each click. For a like argument it marks the item liked at once, adds one to its count
 * and calls discoverLikeChanged, which is how the adapter learns to redraw. The first and third
 * tests bind rows directly, in a RecyclerView or a single inflated holder. The middle test opens
 * the whole tabbed dashboard against records added to the app's test server store.
 */
package com.elberex.core.screens.profile.progress.discover.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.screens.profile.progress.ProgressAdapter
import com.elberex.core.screens.profile.progress.favorites.FavoriteClickArguments
import com.elberex.core.screens.profile.progress.favorites.FavoriteHolder
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.TestApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.view.results_widget.Discover
import com.elberex.profile.currentScreen
import com.elberex.profile.find
import com.elberex.profile.idle
import com.elberex.profile.listTexts
import com.elberex.profile.openDashboard
import com.elberex.profile.screens.profile.ProfileMainScreen
import com.elberex.stubserver.FavoritesRoutes
import com.elberex.stubserver.string
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** C16: dashboard progress rows (the tabbed dashboard's): taps go to the dashboard's presenter; a like is shown once it is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DashboardDiscoverAdapterTest {
    private val assembly = BaseApp.getApplication().assembly
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** A dashboard that likes at once, as the profile's does after the server answers. */
    inner class Dashboard : BaseProfileMainPresenter<Any, Any, Any, Any, Any>(
        unused(ModuleAvailabilityProvider::class.java),
        unused(ModuleDescriptionProvider::class.java),
        assembly.getInstance(AnalyticManager::class.java),
        assembly.getInstance(UserStorage::class.java),
        assembly.getInstance(AppEventBus::class.java),
        assembly.getInstance(PhoneCallAppLauncher::class.java),
        assembly.getInstance(EmailAppLauncher::class.java)
    ) {
        // Every onWidgetClick call as type, id and argument, in the order the taps happened.
        val clicks = mutableListOf<Triple<String, Int?, Any?>>()
        override val isCurrentUser = true
        // No-ops: the rows never need the presenter to load widgets or handle events here.
        override fun refresh() {}
        override fun getWidgets(id: Int, managerId: Int) {}
        override fun onEvent(event: AppEvent) {}
        override fun onWidgetClick(type: String, id: Int?, arg: Any?, callback: ((Any?) -> Unit)?) {
            clicks += Triple(type, id, arg)
            // Only a DiscoverPair argument is treated as a like: the item is updated as a saved
            // like would be, and discoverLikeChanged lets the adapter redraw that row.
            if (arg is DiscoverPair) {
                arg.discover.liked = 1
                arg.discover.likes += 1
                discoverLikeChanged(arg, arg.discover)
            }
        }
    }

    /** A provider the rows never ask. */
    private fun <T> unused(type: Class<T>): T =
        type.cast(java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })

    /**
     * Attaches the list to the activity and lays it out at 1000 by 2000 pixels so the adapter
     * creates and binds rows; without layout, findViewHolderForAdapterPosition finds no holder.
     */
    private fun layOut(adapter: RecyclerView.Adapter<*>): RecyclerView =
        RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
            activity.findViewById<FrameLayout>(android.R.id.content).addView(this)
            measure(0, 0)
            layout(0, 0, 1000, 2000)
        }

    @Test
    fun aDiscoverRowOpensTheMaterialAndShowsItsLike() {
        val dashboard = Dashboard()
        val adapter = DashboardDiscoverAdapter(dashboard)
        // One item with 4 likes and not liked, so the row shows 4 before any tap.
        adapter.items = arrayOf(Discover(21, "Safety at work", null, likes = 4, liked = 0, views = 9, viewed = 1))
        val row = layOut(adapter).findViewHolderForAdapterPosition(0)!!.itemView
        val like = row.findViewById<TextView>(R.id.like_count)
        assertEquals("Safety at work" to "4", row.findViewById<TextView>(R.id.name).text.toString() to like.text.toString())

        // The row tap sends type discover with id 21; the like tap sends no id, and the
        // presenter's reply turns the count from 4 to 5 and selects the like view.
        row.performClick()
        like.performClick()

        assertEquals(listOf("discover" to 21, "discover" to null), dashboard.clicks.map { it.first to it.second })
        assertEquals("5", like.text.toString())
        assertTrue(like.isSelected)
    }

    /** The tabbed dashboard shows its discover and favorites widgets in these rows: a like is saved and shown, a star removes the favorite. */
    @Test
    @Config(qualifiers = "sw600dp")
    fun theTabbedDashboardLikesAndRemovesThroughTheseRows() {
        val server = (BaseApp.getApplication() as TestApp).server
        // A discover widget for user 7 with one item is stored before the dashboard opens, so the
        // dashboard's first load returns it.
        server.store.add("dashboard_widgets", JsonParser.parseString("""{"user_id": 7, "id": 9, "name": "Discover", "order": 9, "type": "discover",
            "data": {"discovers": [{"id": 301, "name": "Store tour", "likes": 4, "liked": 0, "views": 9, "viewed": 0}]}}""").asJsonObject)
        // Run under the sw600dp qualifier, so the dashboard uses its large-screen resources.
        val manager = openDashboard()
        val list = (manager.currentScreen as ProfileMainScreen).view.root.findViewById<RecyclerView>(R.id.list)
        // Widgets arrive asynchronously; idle pumps until the list has rows.
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(listTexts(list).contains("Store tour"))
        val like = find(list) { it.id == R.id.like_count } as TextView
        like.performClick()
        // Here the real presenter saves the like first, so the count only reaches 5 after that
        // answer is handled.
        idle { like.text == "5" }
        assertTrue(like.isSelected)

        // The favorites widget may be off screen, so the list scrolls to its position and waits
        // until its card is bound.
        list.scrollToPosition((list.adapter as ProgressAdapter).items.indexOfFirst { it.type == "favorites" })
        idle { find(list) { it.id == R.id.favorite_card_container } != null }
        find(list) { it.id == R.id.favorite_card_container }!!.performClick()
        // The tap on the favorite card removes the event favorite from the server store, so the
        // test waits until no such record is left.
        idle { server.store.find(FavoritesRoutes.FAVORITES) { it.string("entity_type") == "event" } == null }
        assertNull(server.store.find(FavoritesRoutes.FAVORITES) { it.string("entity_type") == "event" })
    }

    @Test
    fun aFavoriteTapCarriesTheFavorite() {
        val dashboard = Dashboard()
        // A holder built on the dashboard row layout with no list around it, to check only the
        // argument a favorite tap sends.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_dashboard_material, null)
        val favorite = ComponentData { +IdComponent(31); +TitleComponent("Fire drill") }
        val holder = FavoriteHolder(view, dashboard) {}
        holder.updateState(favorite)

        view.findViewById<View>(R.id.favorite_card_container).performClick()

        // single() also proves exactly one click was sent; the argument wraps the same data given
        // to updateState.
        val (type, id, arg) = dashboard.clicks.single()
        assertEquals("favorites" to 31, type to id)
        assertEquals(favorite, (arg as FavoriteClickArguments).actualData)
    }
}
