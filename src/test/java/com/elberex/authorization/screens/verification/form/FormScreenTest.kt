/*
 * Logs in as a user the test server asks for the registration form. It answers the text question
 * and presses send with the drop-down question still empty, and the form must stay with a
 * "Required" error on that row. The drop-down row then opens a picker, and choosing a row returns
 * to the same form instance with the value filled in. A second send must reach MainActivity, and
 * the server's user record must hold both answers keyed by question id.
 */
package com.elberex.authorization.screens.verification.form

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.authorization.R
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.stubserver.string
import com.elberex.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** A7: a user the server asks for the registration form answers it, a drop-down answer picked from the list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class FormScreenTest {
    private val router get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.root!!.router

    private fun idle() = repeat(15) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }

    /**
     * Returns the item view at an adapter position; the position must be laid out, or the !!
     * throws.
     */
    private fun row(screen: AndroidScreen, position: Int) =
        screen.root.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(position)!!.itemView

    private fun input(screen: AndroidScreen, position: Int): EditText =
        row(screen, position).findViewById<ViewGroup>(R.id.input_field).findViewById(R.id.elberex_edit_input)

    @Test
    fun theFormIsSentOnceEveryQuestionIsAnswered() {
        var controller: ActivityController<*> = startActivities(LauncherIntent(null))
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.login).setText("fay")
        activity.findViewById<EditText>(R.id.password).setText("secret")
        activity.findViewById<TextView>(R.id.login_button).performClick()
        idle()
        val screen = router.currentScreen as FormScreen
        // Row 1 is the free-text question; row 2, used below, is the drop-down one.
        input(screen, 1).setText("Engineer")

        activity.findViewById<TextView>(R.id.send_btn).performClick()
        idle()
        // The same instance must still be shown, so the failed send did not navigate away.
        assertSame("an unanswered question keeps the form", screen, router.currentScreen)
        assertEquals("Required", row(screen, 2).findViewById<TextView>(R.id.elberex_edit_error).text.toString())

        // A click on the drop-down field opens the picker screen instead of starting text input.
        input(screen, 2).performClick()
        idle()
        val picker = router.currentScreen as FormDropDownScreen
        assertEquals("Oslo", row(picker, 1).findViewById<TextView>(R.id.title).text.toString())
        row(picker, 1).performClick()
        idle()
        // Picking returns to the existing form instance rather than a new one, so the answer typed
        // in row 1 is kept.
        assertSame(screen, router.currentScreen)
        assertEquals("Oslo", input(screen, 2).text.toString())

        activity.findViewById<TextView>(R.id.send_btn).performClick()
        idle()
        controller = startActivities(controller)
        assertTrue(controller.get() is MainActivity)
        val user = (BaseApp.getApplication() as TestApp).server.store.user(40)!!
        // Answers are stored under the question id as a string key, here "1" and "2".
        assertEquals("Engineer", user.getAsJsonObject("form_answers").string("1"))
        assertEquals("Oslo", user.getAsJsonObject("form_answers").string("2"))
    }
}
