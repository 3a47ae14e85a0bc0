/*
 * Checks that the certificate screen for an entity loads its certificates from the test server,
 * keeps them in CertificateProvider, shows an image and shares it. Before each test a dependency
 * container supplies a NetworkStateProvider that always reports the network as available, and the
 * user logs in. The test first forwards to a list screen, so the certificate screen is reached by
 * navigating from it. It attaches the view by hand, runs created and showed, then polls until
 * either an image or the empty view appears.
 */
package com.elberex.core.screens.certificates.certificate

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.TestApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.view.ElberexToolbar
import com.elberex.feather.Provides
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.ScreenModule
import com.elberex.screens.assembly.DependencyContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C12: certificate viewer: an entity's certificates come from the server, are kept on the device, shown and shared (C25). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class CertificateScreenTest {
    /**
     * A screen to navigate from; it adds nothing to ElberexScreen.
     */
    class ListScreen : ElberexScreen()

    private val app = BaseApp.getApplication() as TestApp
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    @Before
    fun login() {
        app.assembly.addDependencyContainer(object : DependencyContainer {
            @Provides fun network(): NetworkStateProvider = NetworkStateProvider { true }
        })
        app.assembly.getInstance(AuthInteractor::class.java)
            .loginIfNeeded(app.assembly.getInstance(AuthStorage::class.java), "anna", "secret", 1)
    }

    @Test
    fun aProgramsCertificatesAreLoadedAndKept() {
        module.router.forward(ListScreen::class.java)
        // The target is entity 5 of learning_programs.
        module.router.navigate(BaseRouter.navigateToCertificateScreen("learning_programs", 5))
        val screen = module.router.currentScreen as CertificateScreen
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        screen.view.initAndroidView(content, null, activity)
        content.addView(screen.view.root)
        screen.created()
        screen.showed()

        val toolbar = screen.root.findViewById<ElberexToolbar>(R.id.toolbar)
        val image = screen.root.findViewById<android.widget.ImageView>(R.id.image)
        val empty = screen.root.findViewById<View>(R.id.empty)
        // Polls for up to 10 seconds, idling the main looper every 20 ms, until an image is set or
        // the empty view becomes visible. Either outcome ends the wait, so the assertions below
        // tell which one happened.
        val end = System.currentTimeMillis() + 10_000
        while (image.drawable == null && empty.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertTrue(toolbar.menu.findItem(R.id.action_select_certificate) != null)
        val kept = app.assembly.getInstance(CertificateProvider::class.java)
        // Certificate lists for two entities are expected to be kept, and the list for entity 5
        // holds certificates 51 and 52 in that order.
        assertEquals(2L, kept.size)
        assertEquals(listOf(51, 52), kept.getList().first { it.id.entityId == 5 }.certificateList.map { it.id })
        // the image's relative url is taken from the server's address, which serves the file
        assertTrue(image.drawable != null)
        assertEquals(View.GONE, empty.visibility)

        // the file the certificate was saved in is the one shared
        toolbar.menu.performIdentifierAction(R.id.action_share, 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity?.action)
    }
}
