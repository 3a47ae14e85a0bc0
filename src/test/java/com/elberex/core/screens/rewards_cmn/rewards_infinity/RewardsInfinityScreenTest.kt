package com.elberex.core.screens.rewards_cmn.rewards_infinity

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.screens.BaseRouter
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.ScreenModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C15: rewards list: a tab per badge category; a manager can go on to award; awards and warnings split by points. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class RewardsInfinityScreenTest {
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
        module.router.forward(RewardsInfinityScreen::class.java, RewardsArguments(0, userId = 8, managerId = 7))
        val screen = module.router.currentScreen as RewardsInfinityScreen
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        screen.created()
        screen.showed()
        val end = System.currentTimeMillis() + 10_000
        while (screen.view.pagerAdapter.count == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(listOf("Teamwork", "Discipline"), (0 until 2).map { screen.view.pagerAdapter.getPageTitle(it).toString() })
        val fab = screen.view.root.findViewById<View>(R.id.actions)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        val award = module.router.currentScreen as RewardsInfinityScreen
        assertEquals(1, award.presenter.arguments.details)
    }

    @Test
    fun badgesToAwardAndToWarnAreSplitByTheirPoints() {
        val interactor = app.assembly.getInstance(RewardsInfinityInteractor::class.java)

        val award = interactor.getRewards(1, 8, false, 7).blockingGet().success
        val warn = interactor.getRewards(2, 8, false, 7).blockingGet().success

        assertEquals(listOf("Helping hand", "Mentor") to listOf("Teamwork"), award.badges.map { it.name } to award.categories.map { it.name })
        assertEquals(listOf("Late report") to listOf("Discipline"), warn.badges.map { it.name } to warn.categories.map { it.name })
        assertTrue(interactor.getRewards(0, null, false, 0).blockingGet().success.badges.size == 3)
    }
}
