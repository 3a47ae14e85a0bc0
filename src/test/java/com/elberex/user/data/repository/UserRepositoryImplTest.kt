/*
 * Logs in, then asks the assembly's UserRepository for the current user. It checks the fields
 * taken from the profile: the first name, the one group, the chief flag and the manager's name.
 */
package com.elberex.user.data.repository

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.logIn
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** S7: the current user, loaded from the server stand-in's profile and kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class UserRepositoryImplTest {

    @Test
    fun theUserComesFromTheProfileWithGroups() = runBlocking {
        logIn()
        val user = BaseApp.getApplication().assembly.getInstance(UserRepository::class.java).getUser()
        assertEquals("Anna", user.firstName)
        // single() fails the test unless the profile gives exactly one group.
        assertEquals("Sales", user.groups.single().name)
        assertTrue(user.isChief)
        assertEquals("Carl Dunn", user.manager.name)
    }
}
