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
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** E4: an event's PDF is downloaded to show it; back deletes the download. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class PdfPresenterTest {
    private val files = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @Before
    fun setUp() {
        files.createContext("/agenda.pdf") { exchange ->
            val bytes = "%PDF-1.4\n%%EOF\n".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        files.start()
        logIn()
        startActivities(LauncherIntent(null))
    }

    @After
    fun tearDown() = files.stop(0)

    /** Runs the main looper until [done] (the server and the database answer on other threads). */
    private fun waitUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun downloadsTheFileAndDeletesItOnBack() {
        val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
        moduleManager.replaceModule(107, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val router = (moduleManager.router.currentItem as ScreenModule<*, *>).router as EventsRouter
        val url = "http://127.0.0.1:${files.address.port}/agenda.pdf"
        router.startPdfScreen(ApiFile(url, 15, "Agenda.pdf"), PdfSettingsBean(true))
        val pdf = router.currentScreen as PdfScreen
        val downloads = BaseApp.getApplication().filesDir
        waitUntil { downloads.listFiles { file -> file.name.endsWith(".pdf") }.orEmpty().isNotEmpty() }
        val file = downloads.listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        assertEquals("%PDF-1.4\n%%EOF\n", file.readText())
        // the interactor records the download's path right after the file is in place
        Thread.sleep(300)

        assertTrue(pdf.canGoBack())
        assertFalse(file.exists())
    }
}
