/*
 * Checks two things the profile module provides after login: a synchronizable that lists files to
 * preload, and the description used for its drawer entry. The preload list reflects the user
 * storage at the time of each call. Saving a user with an avatar is therefore enough to make its
 * URL appear on the next call.
 */
package com.elberex.profile.support_services

import com.elberex.TestApp
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.logIn
import com.elberex.profile.ProfileModuleDescription
import com.elberex.profile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** P7: the profile module preloads the user's avatar (and the company's custom branding images). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ProfileSynchronizableTest {
    /**
     * The application is read once, when the test instance is created.
     */
    private val app = RuntimeEnvironment.getApplication() as TestApp

    @Test
    fun preloadsTheAvatarOnceTheUserHasOne() {
        logIn()
        // The login event is fired by hand after logIn, and the synchronizable is looked up only
        // after that.
        app.appEventBus.fireEvent(CoreEvents.Login())
        // the hook the app's sync runs for the "dashboard" module
        val synchronizable = app.assembly.getInstance(SupportServicesStore::class.java).getSynchronizables().single { it.moduleId == 101 }
        val storage = app.assembly.getInstance(UserStorage::class.java)
        // the example company has no custom branding and anna no avatar
        assertTrue(synchronizable.getDataForPreload().isEmpty())

        // copy keeps every other field of the stored user and only adds an avatar of size 10.
        storage.saveUser(storage.user.copy(avatar = ApiFile("https://example.com/anna.png", 10)))
        val preload = synchronizable.getDataForPreload()
        // Only URLs are compared, and the avatar must be the sole preload entry.
        assertEquals(listOf("https://example.com/anna.png"), preload.map { it.url })
    }

    /** The configured "dashboard" module shows in the drawer with its title and icon. */
    @Test
    fun dashboardModuleIsDescribed() {
        logIn()
        // Looked up by the same module id, the description must be the profile module's own type.
        val description = app.assembly.getInstance(ModuleDescriptionProvider::class.java).getModuleDescription(101)
        assertTrue(description is ProfileModuleDescription)
        assertEquals("Home", description!!.title)
        assertEquals(R.drawable.ic_drawer_dashboard, description.drawable)
    }
}
