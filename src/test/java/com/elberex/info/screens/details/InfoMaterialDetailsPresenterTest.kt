package com.elberex.info.screens.details

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** I1: an info material opened by its link: its page, the view reported to the server, and the favorite mark. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class InfoMaterialDetailsPresenterTest {

    private fun idle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsTheMaterialAndReportsItsView() {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.forward("elberex://app/infos/109/211/222")
        val screen = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as InfoMaterialDetailsScreen
        val root = screen.view.root
        val server = (BaseApp.getApplication() as TestApp).server
        idle { server.store.find("info_views") { it.int("id") == 222 } != null }

        assertEquals("Code of conduct", root.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.read).visibility)
        assertNotNull(server.store.find("info_views") { it.int("id") == 222 && it.int("user_id") == 7 })

        screen.presenter.onFavoriteClick()
        val favorites = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
        idle { favorites.isFavorite("info", 222) }
        assertTrue(favorites.isFavorite("info", 222))
    }
}
