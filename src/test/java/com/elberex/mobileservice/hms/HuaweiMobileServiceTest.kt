/*
 * Checks that the test application resolves MobileService to the Huawei service and
 * LocationService to the Huawei location service, and that push tokens reach the server through
 * that service. Tokens land in the push_tokens list of the test app's server store. Both tests
 * poll that list, because sending happens asynchronously. The first test feeds a token in through
 * ServiceMessageHandler. The second lets the launcher flow send the service's own token and then
 * sends it once more.
 */
package com.elberex.mobileservice.hms

import android.os.Looper
import com.elberex.TestApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.geolocation.LocationService
import com.elberex.logIn
import com.elberex.mobileservice.api.MobileService
import com.elberex.mobileservice.hms.location.HmsGeoLocationService
import com.elberex.startActivities
import com.elberex.stubserver.string
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** S9: without Play services the app takes Huawei's services; a new push token reaches the server through them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class HuaweiMobileServiceTest {
    private val app = RuntimeEnvironment.getApplication() as TestApp
    /**
     * This is a getter, so each access re-reads the store and the polling loops see new entries.
     */
    private val tokens get() = app.server.store.list("push_tokens")

    @Test
    fun aNewPushTokenIsSentThroughTheChosenService() {
        assertTrue(app.assembly.getInstance(MobileService::class.java) is HuaweiMobileService)
        assertTrue(app.assembly.getInstance(LocationService::class.java) is HmsGeoLocationService)
        logIn()

        app.assembly.getInstance(ServiceMessageHandler::class.java).onTokenUpdate("token-1")
        var waits = 0
        // The loop runs at most 100 rounds, each advancing the main looper 200 ms and sleeping 20
        // ms, so work posted back to the main thread can finish. If the loop ends empty, single()
        // below fails, and it also fails on more than one token.
        while (tokens.isEmpty() && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }

        val sent = tokens.single()
        // The stored record carries the token, the app id, the service name and the OS, and they
        // are compared in that order.
        assertEquals(
            listOf("token-1", "100000001", "huawei", "android"),
            listOf("token", "app_id", "service", "os").map { sent.string(it) }
        )
        // a release without a minor number gets ".0"
        assertTrue(sent.string("version")!!.contains("."))
    }

    @Test
    fun theServicesOwnTokenIsSentOnceLoggedIn() {
        logIn()
        startActivities(LauncherIntent(null))
        var waits = 0
        // Only real time passes here, up to 100 waits of 50 ms, with no looper idling.
        while (tokens.isEmpty() && waits++ < 100) Thread.sleep(50)
        val own = tokens.single().string("token")!!
        assertNotEquals("", own)
        // Passing null sends the service's own token again, and the list still holding a single
        // entry with the same token shows the server replaced the record instead of adding one.
        runBlocking { app.assembly.getInstance(MobileService::class.java).sendPushToken(null) }
        assertEquals("the same token again, in place of the first", listOf(own), tokens.map { it.string("token") })
    }
}
