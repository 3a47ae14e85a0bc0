/*
 * Drives the support contacts screen and the write-to-support screen through the running app. A
 * test launches the contacts, checks which fields show, taps the mail field to reach the writing
 * screen, and sends through its presenter. The server's feedback list and the ContactUsStore draft
 * are then read back. Both tests log in and start the launcher activity first, because every
 * lookup below goes through the running app's assembly and the open module.
 */
package com.elberex.message_chat.screens.contact_us_write

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.screens.support_chooser.MessagesModuleLauncher
import com.elberex.logIn
import com.elberex.message_chat.R
import com.elberex.message_chat.data.ContactUsStore
import com.elberex.message_chat.screens.contact_us.MessagesSupportScreen
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.TeamRoutes
import com.elberex.stubserver.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** MC3 and MC4: the support contacts of the messages module, and writing to support from them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ContactUsWritePresenterTest {

    /**
     * These are getters, not stored values. Each read goes to the current assembly and to the open
     * module's screen router, so they follow navigation.
     */
    private val moduleManager get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    private val router get() = (moduleManager.router.currentItem as ScreenModule<*, *>).router
    private val store get() = (BaseApp.getApplication() as TestApp).server.store

    private fun waitFor(condition: () -> Boolean) {
        var waits = 0
        // This loop runs at most 100 passes of 200 ms idle plus 20 ms of real sleep. When the
        // count runs out it returns without failing, and the next assertion reports the problem.
        while (!condition() && waits++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    @Test
    fun sendsAMessageToSupportFromTheContacts() {
        logIn()
        startActivities(LauncherIntent(null))
        BaseApp.getApplication().assembly.getInstance(MessagesModuleLauncher::class.java).launch()
        // One second of looper time lets the launcher's navigation settle before the top screen is
        // cast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val contacts = router.currentScreen as MessagesSupportScreen
        val root = contacts.view.root
        // the example company has a phone and an e-mail of support, no FAQ or Telegram
        assertEquals("+1 555 0100", root.findViewById<TextView>(R.id.phone_text).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.support_mail_field).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.faq_field).visibility)
        // last_date is hidden before anything has been sent; after the send below it is expected
        // to show.
        assertEquals(View.GONE, root.findViewById<View>(R.id.last_date).visibility)

        root.findViewById<View>(R.id.support_mail_field).performClick()
        val write = router.currentScreen as ContactUsWriteScreen
        // The first send has an empty subject. Only one feedback entry is expected in the end, so
        // this send must not reach the server.
        write.presenter.onSendClick("", "Hello")
        // The subject is chosen the way the dialog reports it: its text and its index, 2.
        write.presenter.onSelectSubjectDialogClick("Report a bug", 2)
        write.presenter.onSendClick("Report a bug", "The app is great")
        // A successful send returns to the contacts screen, so waiting for that screen also waits
        // for the server's reply.
        waitFor { router.currentScreen is MessagesSupportScreen }

        val feedback = store.list(TeamRoutes.FEEDBACK)
        assertEquals(1, feedback.size)
        assertEquals("Report a bug", feedback[0].string("subject"))
        // The info field is expected to carry a User_email line for the logged-in user; only a
        // substring is checked.
        assertTrue(feedback[0].string("info")!!.contains("User_email anna@example.com"))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.last_date).visibility)
    }

    @Test
    fun keepsTheDraftWhenTheScreenIsLeft() {
        logIn()
        startActivities(LauncherIntent(null))
        // 103 is the messages module's id. Its router is cast to the module's own router type to
        // reach toWriteUsScreen.
        moduleManager.replaceModule(103, null)
        (router as com.elberex.message_chat.MessagesChatAndroidRouter).toWriteUsScreen()
        val write = router.currentScreen as ContactUsWriteScreen
        // onHide gets padded texts, and the store is expected to keep them trimmed.
        write.presenter.onHide(" Report a bug ", " Draft ")
        val draft = BaseApp.getApplication().assembly.getInstance(ContactUsStore::class.java)
        assertEquals("Report a bug", draft.getLastSubject())
        assertEquals("Draft", draft.getLastMessage())
    }
}
