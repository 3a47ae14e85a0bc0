/*
 * Drives the profile module from the dashboard to its info screen through a formatted link, then
 * checks the sections that screen lists. The test waits on the main-thread helper until the screen
 * is current and its list adapter is filled. Only then does it read the texts of the bound rows,
 * so the assertion never runs against a half-loaded list.
 */
package com.elberex.profile.screens.info

import com.elberex.TestApp
import com.elberex.profile.PROFILE_MODULE_ID
import com.elberex.profile.currentScreen
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.profile.idle
import com.elberex.profile.openDashboard
import com.elberex.profile.R
import com.elberex.profile.listTexts
import com.elberex.profile.texts
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** P3: the user's info card, opened by the profile's link (as the drawer header and profile pushes open it). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class InfoScreenTest {
    @Test
    fun showsTheUsersContactsGroupsManagerAndFormAnswers() {
        val manager = openDashboard()
        // The link is built by the same formatter the app uses, from the module id and the INFO
        // page, so the screen is reached through the link-forwarding path of the module manager.
        manager.forward(ProfileFormatter().format(ProfileFormatterArguments(PROFILE_MODULE_ID, ProfilePage.INFO)))
        idle { manager.currentScreen is InfoScreen && texts(manager.currentScreen!!.view.root).contains("Contacts") }
        // Waits until the adapter reports four items before reading the list; a missing adapter
        // counts as zero, so the wait keeps going.
        idle { (manager.currentScreen!!.view.root.findViewById<RecyclerView>(R.id.list).adapter?.itemCount ?: 0) == 4 }
        val shown = listTexts(manager.currentScreen!!.view.root.findViewById(R.id.list))
        // The failure message is the full list of shown texts, so a missing entry can be found in
        // the output; containsAll ignores order and extra texts.
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "Contacts", "Login", "anna", "anna@example.com",
            "Groups", "Sales",
            "Manager", "Carl Dunn",
            "Form", "Position", "Store manager", "City", "Berlin"
        )))
    }
}
