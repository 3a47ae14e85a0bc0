/*
 * Exercises the rewards screen in three ways: pushed on a placeholder employee screen with user
 * and manager ids, opened from a category in the dashboard's badges widget, and through its
 * interactor alone. A login runs before each test, so every request made here runs with a
 * logged-in session. The screen tests pump the main looper until the page adapter has tabs, then
 * compare the tab titles, which are badge category names.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.screens.BaseRouter
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.modules.ModuleArguments
import com.elberex.profile.currentScreen
import com.elberex.profile.idle
import com.elberex.profile.listTexts
import com.elberex.profile.openDashboard
import com.elberex.profile.tap
import com.elberex.router.Router
import com.elberex.screens.ScreenModule
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C15: rewards list: a tab per badge category (the user's own from the dashboard); a manager can go on to award; awards and warnings split by points. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class RewardsInfinityScreenTest {
    /**
     * Placeholder the rewards screen is pushed onto.
     */
    class EmployeeScreen : ElberexScreen()

    private val app = BaseApp.getApplication() as TestApp
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    @Before
    fun login() {
        app.assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(app.assembly.getInstance(AuthStorage::class.java), "anna", "secret", 1)
    }

    @Test
    fun anEmployeesBadgesAreShownByCategory() {
        module.router.forward(EmployeeScreen::class.java)
        // Opens user 8's rewards with manager id 7; the action button is asserted visible in this
        // state.
        module.router.forward(RewardsInfinityScreen::class.java, RewardsArguments(0, userId = 8, managerId = 7))
        val screen = module.router.currentScreen as RewardsInfinityScreen
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        screen.created()
        screen.showed()
        // Pumps the looper until tabs arrive, for at most 10 s of real time.
        val end = System.currentTimeMillis() + 10_000
        while (screen.view.pagerAdapter.count == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // Both of user 8's badge categories appear as tabs, in this order.
        assertEquals(listOf("Teamwork", "Discipline"), (0 until 2).map { screen.view.pagerAdapter.getPageTitle(it).toString() })
        val fab = screen.view.root.findViewById<View>(R.id.actions)
        assertEquals(View.VISIBLE, fab.visibility)
        // The action button pushes another rewards screen, whose details argument is 1.
        fab.performClick()
        val award = module.router.currentScreen as RewardsInfinityScreen
        assertEquals(1, award.presenter.arguments.details)
    }

    /** The dashboard's badges widget: a category opens the user's own badges of that category. */
    @Test
    fun aCategoryOfTheDashboardsBadgesOpensTheUsersBadgesOfIt() {
        // Two badges for user 7 from manager 12, one in each category.
        listOf(61, 63).forEach { app.server.store.add("user_badges", JsonParser.parseString("""{"user_id": 7, "badge_id": $it, "manager_id": 12}""").asJsonObject) }
        app.server.store.add("dashboard_widgets", JsonParser.parseString("""{"user_id": 7, "id": 9, "name": "Badges", "order": 9, "type": "badge", "data": {
            "badges": [{"id": 61, "name": "Helping hand", "category_id": 1, "scores": 10, "is_awarded": true}, {"id": 63, "name": "Late report", "category_id": 2, "scores": -5, "is_awarded": true}],
            "categories": [{"id": 1, "name": "Teamwork"}, {"id": 2, "name": "Discipline"}]}}""").asJsonObject)
        val manager = openDashboard()
        val list = manager.currentScreen!!.view.root.findViewById<RecyclerView>(R.id.list)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(listTexts(list).contains("Discipline"))
        // Tapping a category in the widget opens the user's own badges.
        tap(list, "Discipline")

        idle { ((manager.currentScreen as? RewardsInfinityScreen)?.view?.pagerAdapter?.count ?: 0) > 0 }
        val pages = (manager.currentScreen as RewardsInfinityScreen).view.pagerAdapter
        // Only the tapped category is a tab, although the widget lists two.
        assertEquals(listOf("Discipline"), (0 until pages.count).map { pages.getPageTitle(it).toString() })
    }

    @Test
    fun badgesToAwardAndToWarnAreSplitByTheirPoints() {
        val interactor = app.assembly.getInstance(RewardsInfinityInteractor::class.java)

        // Type 1 and type 2 for user 8 with manager 7 split the badges by points: Helping hand at
        // 10 lands in award, Late report at -5 in warn, each with only its own categories.
        val award = interactor.getRewards(1, 8, false, 7).blockingGet().success
        val warn = interactor.getRewards(2, 8, false, 7).blockingGet().success

        assertEquals(listOf("Helping hand", "Mentor") to listOf("Teamwork"), award.badges.map { it.name } to award.categories.map { it.name })
        assertEquals(listOf("Late report") to listOf("Discipline"), warn.badges.map { it.name } to warn.categories.map { it.name })
        // Type 0 with no user splits nothing, so all three badges come back.
        assertTrue(interactor.getRewards(0, null, false, 0).blockingGet().success.badges.size == 3)
    }
}
