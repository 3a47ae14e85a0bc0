/*
 * Runs the certificate list inside the running app. setUp logs in, starts the launcher and
 * forwards the results module's certificates link. It then waits until the list's
 * CertificateAdapter has rows, so each case starts from loaded data. The cases read the adapter or
 * its views: the display order of module titles and certificates, a tap that opens
 * CertificateScreen, an offline refresh that keeps the four stored rows, and a refresh after the
 * test server's certificates are removed, which shows the empty view. Loading is asynchronous, so
 * waitUntil advances the main looper and polls.
 */
package com.elberex.results.screens.certificate_list

import android.os.Looper
import android.net.ConnectivityManager
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateCategory
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.results.R
import com.elberex.results.screens.certificate_list.adapter.CertificateAdapter
import com.elberex.results.screens.main.MainResultScreen
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** RS2: the user's certificates, grouped by module, opened by the results module's link on their tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class CertificateListScreenTest {
    /**
     * Set in setUp before any case runs.
     */
    private lateinit var moduleManager: ModuleManager
    private lateinit var adapter: CertificateAdapter

    @Before
    fun setUp() {
        logIn()
        startActivities(LauncherIntent(null))
        moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.forward("elberex://app/results/108/certificates")
        val screen = certificates()
        adapter = screen.root.findViewById<RecyclerView>(R.id.list).adapter as CertificateAdapter
        // Without this wait the cases would read an adapter that has not loaded yet.
        waitUntil { adapter.itemCount > 0 }
    }

    /**
     * The module manager's current item is a ScreenModule, and its own router holds the screen on
     * display.
     */
    private fun currentScreen() = (moduleManager.router.currentItem as ScreenModule<*, *>).router.currentScreen

    /**
     * Up to 100 rounds, each moving the main looper one second ahead and then checking done. It
     * sleeps 50 ms between rounds so background work can post back. It returns quietly if done
     * never holds, so callers assert afterwards.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    /** The certificates tab of the results pager that the link opened on it. */
    private fun certificates(): CertificateListScreen {
        val pager = currentScreen() as MainResultScreen
        // The link must have selected the certificates tab of the pager.
        assertEquals(pager.tabStringToScreenIndex["certificates"], pager.view.pagerView.currentItem)
        // single() fails unless exactly one pager page is a CertificateListScreen.
        return pager.screens.filterIsInstance<CertificateListScreen>().single()
    }

    @Test
    fun listsTheCertificatesUnderTheirModules() {
        // Rows mix categories and certificates, so each title is taken from whichever type the row
        // is.
        assertEquals(
            listOf("Tests", "Safety basics", "Learning", "Onboarding"),
            adapter.visibleItems.map { (it as? CertificateCategory)?.title ?: (it as Certificate).title }
        )
    }

    @Test
    fun tapOpensTheCertificate() {
        val row = (0 until adapter.itemCount).first { adapter.getItem(it) is Certificate && (adapter.getItem(it) as Certificate).title == "Onboarding" }
        val list = certificates().root.findViewById<RecyclerView>(R.id.list)
        // The row has no holder until it is scrolled into view and laid out, hence the wait below.
        list.scrollToPosition(row)
        waitUntil { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        waitUntil { currentScreen() is CertificateScreen }
        assertTrue(currentScreen() is CertificateScreen)
        // the image comes after the screen; the case ends once it has come or failed
        val image = (currentScreen() as CertificateScreen).root.findViewById<android.widget.ImageView>(R.id.image)
        // Ends once the image has loaded, or once the screen has hidden the view after a failure.
        waitUntil { image.drawable != null || image.visibility != android.view.View.VISIBLE }
    }

    @Test
    fun offlineTheStoredCertificatesStay() {
        val app = BaseApp.getApplication()
        // Without an active network the refresh cannot reach the server.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        (app as TestApp).server.store.remove("certificates") { true }
        val refresh = certificates().root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)

        refresh.refresh()
        waitUntil { !refresh.isRefreshing }

        // Four rows, the same count the first case lists, stay from stored data.
        assertEquals(4, adapter.itemCount)
    }

    @Test
    fun withNoCertificatesLeftTheListSaysSo() {
        (BaseApp.getApplication() as TestApp).server.store.remove("certificates") { true }
        val screen = certificates()
        val refresh = screen.root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)

        refresh.refresh()
        waitUntil { !refresh.isRefreshing }

        val empty = screen.root.findViewById<EmptyFrameView>(R.id.empty_view)
        assertEquals(android.view.View.VISIBLE, empty.visibility)
        // Empty view in its List state.
        assertEquals(EmptyFrameView.State.List, empty.state)
    }
}
