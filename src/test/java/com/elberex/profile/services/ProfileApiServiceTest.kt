/*
 * Calls the profile API service against the stub server after a login and checks how the profile
 * response is parsed. The widget list keeps the server's order, and each widget's data gets a
 * concrete type chosen by its type string, so the test casts by index. The like tests read the
 * stub server's store directly to see that a like adds a record and a removal deletes it.
 */
package com.elberex.profile.services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.view.results_widget.FavoritesData
import com.elberex.core.view.results_widget.LastActiveData
import com.elberex.core.view.results_widget.MyTeamData
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.logIn
import com.elberex.stubserver.DashboardRoutes
import com.elberex.stubserver.int
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P1: the dashboard's widgets and likes from the server, each widget's data read by its type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProfileApiServiceTest {
    private lateinit var api: ProfileApiService

    @Before
    fun setUp() {
        // logIn runs before the service is taken from the assembly, so the calls below are made
        // for the logged-in user whose login is asserted.
        logIn()
        api = BaseApp.getApplication().assembly.getInstance(ProfileApiService::class.java)
    }

    @Test
    fun readsTheWidgetsByTheirType() {
        // runBlocking runs the suspending call to completion on the test thread.
        val profile = runBlocking { api.getProfile() }.success

        assertEquals("anna", profile.profile.login)
        // The positions in this list fix the casts below: index 1 is last_activity, 2 results, 3
        // rating, 4 team and 5 favorites.
        assertEquals(listOf("continue_learning", "last_activity", "results", "rating", "team", "favorites"), profile.widgets.map { it.type })
        assertEquals("Finished the course Onboarding", (profile.widgets[1].data as LastActiveData).lastActive)
        // The results widget's data is a generic list; single() throws unless it holds exactly one
        // entry.
        val results = profile.widgets[2].data as WidgetList<*>
        assertEquals(6, (results.single() as ResultData).amount.total)
        assertEquals(4, (profile.widgets[3].data as RatingData).place)
        assertEquals("Ben Cole", (profile.widgets[4].data as MyTeamData).users!!.single().name)
        assertEquals(listOf("Sales kick-off", "Shelf check", "Welcome to the company"), (profile.widgets[5].data as FavoritesData).favorites.map { it.name })
    }

    @Test
    fun sendsALikeAndItsRemoval() {
        val server = (BaseApp.getApplication() as TestApp).server
        // A second argument of 1 returns 1 and adds a likes record with id 55; the call with 0
        // below makes that record disappear.
        assertEquals(1, runBlocking { api.sendLike(55, 1) }.success)
        assertNotNull(server.store.find(DashboardRoutes.LIKES) { it.int("id") == 55 })

        runBlocking { api.sendLike(55, 0) }
        assertNull(server.store.find(DashboardRoutes.LIKES) { it.int("id") == 55 })
    }
}
