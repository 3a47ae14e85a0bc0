/*
 * Checks login and access-token refresh against the app's test server. A listener added before
 * each test collects every event on the app bus, so tests can assert which events the auth code
 * fired. blockMessagesRequest builds a client from the app's Retrofit factory and sends an
 * authorised request. Once the server expires access tokens, that request gets a 401, and the
 * client must either refresh the token or log out.
 */
package com.elberex.core.services.auth

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.TestApp
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** C4: token refresh and silent login, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AuthInteractorTest {
    /**
     * Getters, so every use reads the current application and assembly.
     */
    private val app get() = BaseApp.getApplication() as TestApp
    private val assembly get() = app.assembly
    private val interactor get() = assembly.getInstance(AuthInteractor::class.java)
    private val storage get() = assembly.getInstance(AuthStorage::class.java)
    private val events = mutableListOf<AppEvent>()

    @Before
    fun listen() {
        assembly.getInstance(AppEventBus::class.java).addListener { events += it }
    }

    /** A request the server refuses with 401, as it does for an expired access token. */
    private fun blockMessagesRequest() = assembly.getInstance(NetworkApiFactory::class.java).getRetrofit().build()
        .create(ElberexBaseAuthRetrofitInterface::class.java).getMessages("block").execute()

    @Test
    fun expiredTokenIsRefreshedByTheAuthenticator() {
        // eve has not read the data file's blocking message yet
        assertTrue(interactor.loginIfNeeded(storage, "eve", "secret", 1))
        assertEquals("Eve", assembly.getInstance(UserStorage::class.java).user.firstName)
        val expired = storage.accessToken
        // Every issued access token becomes invalid, while the refresh token stays usable.
        app.server.expireAccessTokens()

        // The request runs synchronously; the body asserted below shows it was retried with a new
        // token within this call.
        val response = blockMessagesRequest()
        // Events are delivered through the main looper, so it is drained before they are checked.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(31), response.body()!!.success.messages!!.map { it.id })
        assertNotEquals(expired, storage.accessToken)
        // the refresh told of a blocking message: flag set, message stored, screen asked for
        assertTrue(assembly.getInstance(BlockingMessageDataStorage::class.java).hasBlockingMessage())
        assertTrue(assembly.getInstance(MessagesProvider::class.java).getObject(31)!!.isBlocked)
        assertEquals(listOf("ShowBlockingMessage"), events.map { it.javaClass.simpleName })
    }

    @Test
    fun authErrorOnRefreshFiresLogout() {
        interactor.loginIfNeeded(storage, "anna", "secret", 1)
        // A refresh token the server does not know, so the refresh fails.
        storage.refreshToken = "unknown"
        app.server.expireAccessTokens()

        // The failed refresh leaves the original 401, and a single Logout event follows.
        assertEquals(401, blockMessagesRequest().code())
        ShadowLooper.idleMainLooper()

        assertTrue(events.single() is CoreEvents.Logout)
    }

    @Test
    fun refreshWithoutRefreshTokenAsksNothing() {
        // With no stored refresh token the call returns false and fires no event.
        assertFalse(interactor.refreshToken(storage))
        assertTrue(events.isEmpty())
    }

    @Test
    fun loginIsSkippedWhileLoggedInAndFailsOnAWrongPassword() {
        // A wrong password stores no token; the user name then matches regardless of case; while
        // logged in, another user's login returns false and user 7 stays.
        assertFalse(interactor.loginIfNeeded(storage, "anna", "wrong", 1))
        assertNull(storage.accessToken)
        assertTrue(interactor.loginIfNeeded(storage, "ANNA", "secret", 1))
        assertFalse(interactor.loginIfNeeded(storage, "ben", "secret", 1))
        assertEquals(7, assembly.getInstance(UserStorage::class.java).user.id)
    }
}
