/*
 * Drives the events module end to end under Robolectric: it logs in, starts the launcher, switches
 * to module 107 and asks its router for a PDF screen. It then waits for the PDF view to lay out a
 * page and checks that the screen allows back and that the downloaded file is gone. The test polls
 * with real sleeps because the server and the database answer off the main thread. The order
 * matters: log in, start activities, replace the module, and only then read the router.
 */
package com.elberex.events.screens.pdf

import android.os.Looper
import com.elberex.TestApp
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.events.EventsRouter
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import android.view.ViewGroup
import com.elberex.events.R
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** E4: an event's PDF, served by the stand-in, is downloaded and shown page by page; back deletes the download. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class PdfPresenterTest {
    @Before
    fun setUp() {
        logIn()
        startActivities(LauncherIntent(null))
    }

    /** Runs the main looper until [done] (the server and the database answer on other threads). */
    private fun waitUntil(done: () -> Boolean) {
        // Each of up to 100 rounds advances the main looper by one second of simulated time, then
        // sleeps 50 ms of real time so worker threads can deliver. The loop returns as soon as
        // done() holds. If done() never holds it returns quietly and the assertions that follow
        // report the failure.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsTheFileAndDeletesItOnBack() {
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        // Idling two simulated seconds lets the module's first screen settle before its router is
        // read.
        moduleManager.replaceModule(107, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Throws ClassCastException unless the current item is a ScreenModule whose router is an
        // EventsRouter.
        val router = (moduleManager.router.currentItem as ScreenModule<*, *>).router as EventsRouter
        // the example event's agenda, as the server names it (relative to its address)
        router.startPdfScreen(ApiFile("/files/events/agenda.pdf", 1024, "Agenda.pdf"), PdfSettingsBean(true))
        val pdf = router.currentScreen as PdfScreen
        // The PDFView's first child is read as the page container, so its child count is the
        // number of pages laid out.
        val pages = pdf.view.root.findViewById<PDFView>(R.id.pdf_view).getChildAt(0) as ViewGroup
        waitUntil { pages.childCount > 0 }
        assertEquals(1, pages.childCount)
        // single() fails on zero or several .pdf files, so this also checks that exactly one
        // download landed in filesDir.
        val file = BaseApp.getApplication().filesDir.listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        // the interactor records the download's path right after the file is in place
        Thread.sleep(300)

        // The file handle was taken before this call, so the next assertion can show that
        // canGoBack() left the download deleted.
        assertTrue(pdf.canGoBack())
        assertFalse(file.exists())
    }
}
