/*
 * Checks the mail intent the e-mail launcher starts, with the support address taken from the
 * company configuration, which is fetched first. Robolectric records the started activity instead
 * of opening a mail app, so the test reads its action and extras back.
 */
package com.elberex.core.screens.support_chooser

import android.content.Intent
import com.elberex.core.app.BaseApp
import com.elberex.TestApp
import com.elberex.core.services.configuration.ConfigurationManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** S10: contact support by e-mail: a mail to the company's support address with the app's details. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class EmailAppLauncherTest {

    @Test
    fun writesToTheConfiguredSupportAddress() {
        val app = BaseApp.getApplication()
        // fetch suspends; runBlocking waits for it, so the configuration is stored before start
        // reads it.
        runBlocking { app.assembly.getInstance(ConfigurationManager::class.java).fetch(1) }

        // The subject given here must appear unchanged as the intent's subject.
        app.assembly.getInstance(EmailAppLauncher::class.java).start("Cannot log in", true, null)

        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Cannot log in", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App version: 11.5.0"))
    }
}
