/*
 * Opens info materials through in-app links and checks their details screens. A link material
 * shows only its link button. A PDF material opens a PDF screen whose menu shares the file.
 * Opening a material records a view on the server and lets it be marked as a favorite. Every test
 * goes through open(), which logs in, starts the launcher and forwards the link before returning
 * the current details screen. Background work is awaited with idle(), which polls the main looper
 * and a condition.
 */
package com.elberex.info.screens.details

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.MenuInflater
import android.view.View
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.info.screens.pdf.InfoPdfScreen
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.int
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/** I1: an info material opened by its link: its page, the view reported to the server, the favorite mark, its file or link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class InfoMaterialDetailsPresenterTest {

    /**
     * Up to 100 rounds of one simulated second on the main looper plus 50 ms of real sleep. It
     * returns early once done() holds and otherwise falls through silently.
     */
    private fun idle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Throws ClassCastException unless the forwarded link leaves a ScreenModule whose current
     * screen is InfoMaterialDetailsScreen.
     */
    private fun open(link: String): InfoMaterialDetailsScreen {
        logIn()
        startActivities(LauncherIntent(null))
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.forward(link)
        return (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen as InfoMaterialDetailsScreen
    }

    @Test
    fun aLinkHasItsButtonOnly() {
        val root = open("elberex://app/infos/109/212/223").view.root
        idle { root.findViewById<View>(R.id.link).visibility == View.VISIBLE }

        // The link becoming visible is the wait condition, so by now the read button has had its
        // chance to appear and must stay gone.
        assertEquals(View.GONE, root.findViewById<View>(R.id.read).visibility)
    }

    /** C25: the material's settings allow sharing its PDF: the PDF view offers it, and shares the file it shows. */
    @Test
    fun aPdfIsSharedAsItsSettingsAllow() {
        val app = BaseApp.getApplication()
        // Registers 25600 total, free and available blocks for the data directory and filesDir, so
        // storage queries during the download see room.
        listOf(Environment.getDataDirectory(), app.filesDir).forEach { ShadowStatFs.registerStats(it, 25600, 25600, 25600) }
        val details = open("elberex://app/infos/109/211/221")
        idle { details.view.root.findViewById<View>(R.id.read).visibility == View.VISIBLE }
        details.view.root.findViewById<View>(R.id.read).performClick()
        val router = details.module.router
        // The safe cast keeps the condition false while another screen is current. It turns true
        // once the interactor's local file for the presenter's URL exists.
        idle { (router.currentScreen as? InfoPdfScreen)?.let { it.interactor.localFile(it.presenter.arguments.url).exists() } == true }
        val pdf = router.currentScreen as InfoPdfScreen
        // Inflating the screen's menu and calling prepareMenu reproduces the activity's menu
        // setup, so item visibility reflects the material's settings.
        val menu = RoboMenu(app)
        MenuInflater(app).inflate(pdf.view.menuResourceId, menu)
        pdf.view.prepareMenu(menu)

        assertTrue(menu.findItem(R.id.action_share).isVisible)
        assertFalse(menu.findItem(R.id.action_download).isVisible)
        pdf.view.onMenuItemSelected(menu.findItem(R.id.action_share))
        // nextStartedActivity pops the intent that share started; a chooser action shows the file
        // went out through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity?.action)
    }

    @Test
    fun showsTheMaterialAndReportsItsView() {
        val screen = open("elberex://app/infos/109/211/222")
        val root = screen.view.root
        val server = (BaseApp.getApplication() as TestApp).server
        // Waits for the view report to reach the server store before the screen's content is
        // checked.
        idle { server.store.find("info_views") { it.int("id") == 222 } != null }

        assertEquals("Code of conduct", root.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.read).visibility)
        // The record must carry both the material id and the logged-in user's id, 7.
        assertNotNull(server.store.find("info_views") { it.int("id") == 222 && it.int("user_id") == 7 })

        // The favorite mark is applied asynchronously, so the test idles until the service reports
        // it.
        screen.presenter.onFavoriteClick()
        val favorites = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
        idle { favorites.isFavorite("info", 222) }
        assertTrue(favorites.isFavorite("info", 222))
    }
}
