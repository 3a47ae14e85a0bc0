/*
 * Drives a SCORM screen and an HTML screen through a real router and activity under Robolectric,
 * checking which URL the WebView loads and how the screen talks to the page. Each test first
 * pushes a placeholder ListScreen, so going back has a screen to land on. open then attaches the
 * pushed screen's view to the activity's content frame, runs created and showed, and pumps the
 * main looper until the WebView has loaded something. The SCORM test then calls the JavaScript
 * bridge registered on the WebView as the page would, and back completes only after the bridge's
 * finish callback.
 */
package com.elberex.core.screens.presentation.scorm

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.presentation.html.HtmlArguments
import com.elberex.core.screens.presentation.html.HtmlScreen
import com.elberex.TestApp
import com.elberex.feather.Provides
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** C14: SCORM and HTML player: the downloaded course plays in the bundled player, progress is saved, back waits for the player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ScormScreenTest {
    /**
     * Empty screen kept beneath the screen under test; seeing it current again proves the tested
     * screen closed.
     */
    class ListScreen : ElberexScreen()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val assembly = BaseApp.getApplication().assembly
    /**
     * Minimal module owning a BaseRouter; the router's module is set to this module before any
     * forward call.
     */
    private val module = object : ScreenModule<BaseRouter, ModuleArguments?>() {
        override fun getId() = 1
    }.apply { router = BaseRouter(Router()).also { it.module = this } }

    @Before
    fun bindStrings() {
        // Registers a StringProvider built from the app context before each test, so screens that
        // ask the assembly for one can get it.
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides fun strings(@AppContext context: Context) = StringProvider(context)
        })
    }

    private fun open(screen: Class<out Screen<*, *, *, *, *>>, arguments: com.elberex.screens.ScreenArguments): WebView {
        module.router.forward(ListScreen::class.java)
        module.router.forward(screen, arguments)
        // Order matters below: the view is built into the content frame and attached before
        // created and showed, and loading is awaited only after showed.
        val shown = module.router.currentScreen!!
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        shown.view.initAndroidView(content, null, activity)
        content.addView(shown.view.root)
        shown.created()
        shown.showed()
        val web = shown.view.root.findViewById<WebView>(R.id.web_layout)
        // Loading may be posted to the main looper, so the looper is pumped until the shadow
        // reports a URL; without this the returned WebView could still be blank.
        idleUntil { shadowOf(web).lastLoadedUrl != null }
        return web
    }

    @Test
    fun aDownloadedCoursePlaysInTheBundledPlayer() {
        val url = "https://content.example.com/courses/safety.zip"
        val local = assembly.getInstance(FileDownloadStateProvider::class.java).getLocalFile(ApiFile(url, 0))
        // The course directory is the local download path with .zip removed, so a file ending
        // safety.zip gives a directory ending safety, which the asserted courseDirectory parameter
        // then names.
        val course = File(local.removeSuffix(".zip")).apply { mkdirs() }
        val posted = mutableListOf<String>()

        // The third argument is the saved progress the player reads back; the lambda collects
        // every message the player posts.
        val web = open(
            ScormScreen::class.java,
            ScormArguments(url, "Safety", "{\"score\":10}", false, "https://example.com/m/1", emptyMap(), "download") { posted += it }
        )

        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("scorm/player3_2_4/player.htm?courseDirectory=${course.path}&mode=normal"))
        assertTrue(File(activity.cacheDir, "scorm/player3_2_4/player.htm").isFile)
        // appInterface is the name the page uses to reach the WebAppInterface bridge.
        val bridge = shadowOf(web).getJavascriptInterface("appInterface") as ScormAndroidView.WebAppInterface
        assertEquals("{\"score\":10}", bridge.getMessage())
        // Posting forwards the whole message to the callback but keeps only its data object as
        // saved state, so getMessage now returns score 70.
        bridge.postMessage("{\"data\":{\"score\":70}}")
        assertEquals(listOf("{\"data\":{\"score\":70}}"), posted)
        assertEquals("{\"score\":70}", bridge.getMessage())

        // Back asks the player to finish and closes the screen once it has.
        val scorm = module.router.currentScreen as ScormScreen
        // While the player is open, canGoBack returns false and instead loads ssla.finish() into
        // the page.
        assertFalse(scorm.canGoBack())
        assertEquals("javascript:ssla.finish()", shadowOf(web).lastLoadedUrl)
        // onFinish is the page's reply; the screen closes asynchronously, so the looper is pumped
        // until the list screen is current.
        bridge.onFinish()
        idleUntil { module.router.currentScreen is ListScreen }
        assertTrue(module.router.currentScreen is ListScreen)
    }

    @Test
    fun anOnlineHtmlPackageOpensFromTheContentHost() {
        var loaded = 0
        val web = open(HtmlScreen::class.java, HtmlArguments("https://content.example.com/pages/intro.html", "Intro", { loaded++ }, "online"))

        assertEquals("https://content.example.com/pages/intro.html", shadowOf(web).lastLoadedUrl)
        // Two page-finished callbacks still leave the counter at 1: only the first page load is
        // reported.
        repeat(2) { shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl) }
        assertEquals(1, loaded)
    }

    /** Runs the main looper until [done], for at most 10 s (the player's finish is awaited in 1 s steps). */
    private fun idleUntil(done: () -> Boolean) {
        // The deadline uses wall-clock time, and the sleep lets real time pass between looper
        // runs, because idling alone does not advance it.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
