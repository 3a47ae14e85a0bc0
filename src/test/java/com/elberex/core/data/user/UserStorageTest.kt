/*
 * Checks that a user saved through UserStorage comes back intact from storage and that the stored
 * row is tied to one company. Both tests take the storage and the providers from the application's
 * assembly, so they share the instances TestApp sets up. clearUserCache must be called before each
 * read so that the user property is rebuilt from storage, not returned from memory. The second
 * test switches the active company through ConfigurationManager.fetch and expects the saved
 * account to be hidden for company 2 and shown again for company 1.
 */
package com.elberex.core.data.user

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.GroupBean
import com.elberex.core.providers.UserProvider
import com.elberex.TestApp
import com.elberex.core.services.configuration.ConfigurationManager
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** C3: stored user and session. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class UserStorageTest {
    private val assembly = BaseApp.getApplication().assembly
    private val storage = assembly.getInstance(UserStorage::class.java)

    /**
     * A user with every field set, including nested groups, a chief and rating values, so each
     * field's round trip can be checked. The login and email have capitals, and the assertions
     * expect them read back lowercased.
     */
    private val anna = User(
        7, "Anna", "Anna", "Berg", "Anna@Example.com", "+1 555 0107", ApiFile("https://example.com/a.png", 10),
        listOf(GroupBean(3, "Sales", GroupBean(4, "North", null))), User.Role.BOSS, true, 1,
        Chief("Carl Dunn", null, "+1 555 0101"), 5, 40
    )

    @Test
    fun aSavedUserIsReadBackForItsCompany() {
        storage.saveUser(anna, savePassword = true, useBiometric = false, authType = "login")
        // Drops the cached user so the next read of storage.user goes back to the stored row.
        storage.clearUserCache()

        val user = storage.user
        assertEquals(7, user.id)
        assertEquals("anna" to "anna@example.com", user.login to user.email)
        assertEquals("Anna Berg", "${user.firstName} ${user.lastName}")
        assertEquals(User.Role.BOSS, user.role)
        // lastGroup of the single group is expected to be the innermost nested group, the child
        // named North, not the outer Sales group.
        assertEquals("North", user.groups.single().lastGroup.name)
        assertEquals("https://example.com/a.png", user.avatar.url)
        assertEquals("Carl Dunn", user.chief.name)
        assertNull(user.chief.email)
        assertEquals(5 to 40, user.rating to user.points)
        assertTrue(user.isAllowSkipMaterials)
        // stored for the company of the build (config_company_id), encrypted
        val row = assembly.getInstance(UserProvider::class.java).getByCompanyId(1)!!
        // Only the decoded user shows the plain login; the raw column must not contain it.
        // authType and savePassword are kept as passed to saveUser.
        assertFalse(row.login.contains("anna"))
        assertEquals("login", row.authType)
        assertTrue(row.savePassword)
    }

    @Test
    fun anotherCompanysAccountIsNotShown() {
        val configuration = assembly.getInstance(ConfigurationManager::class.java)
        (BaseApp.getApplication() as TestApp).server.store
            .add("companies", JsonParser.parseString("""{"id": 2, "configuration": {"auth_types": []}}""").asJsonObject)
        // Saved with default options while the starting configuration is active; the final check
        // shows this is company 1.
        storage.saveUser(anna)

        // With company 2 active, the read gives an empty user (id 0, blank login), not the other
        // company's account.
        runBlocking { configuration.fetch(2) }
        storage.clearUserCache()
        assertEquals(0 to "", storage.user.id to storage.user.login)

        // Switching back and clearing the cache again brings the account back, so the row was
        // hidden for company 2, not deleted.
        runBlocking { configuration.fetch(1) }
        storage.clearUserCache()
        assertEquals(7, storage.user.id)
    }
}
