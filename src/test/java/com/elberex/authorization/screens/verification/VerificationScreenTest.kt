/*
 * Logs in as a user the test server asks for profile info and fills the two name rows. It opens
 * the group picker from the third row, drills into a group that has subgroups, picks a leaf and
 * submits, and then sends the form. The picker must return to the same VerificationScreen instance
 * with the chosen name in the row. Finally, the activity reached must be MainActivity. The
 * server's stored user must carry the typed name and the chosen group id, with no verification
 * screens left.
 */
package com.elberex.authorization.screens.verification

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.authorization.R
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.stubserver.int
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

/** A6: a user the server asks for profile info gives the names and a group from the tree, then goes on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class VerificationScreenTest {
    private val router get() = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).router.root!!.router

    /**
     * Fifteen rounds of a real sleep plus looper time, so login requests and screen changes
     * started on other threads have finished.
     */
    private fun idle() = repeat(15) { Thread.sleep(60); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }

    private fun list(screen: AndroidScreen) = screen.root.findViewById<RecyclerView>(R.id.list)

    /**
     * The editable field sits inside each row's input_field wrapper, so the lookup goes through
     * that wrapper.
     */
    private fun input(screen: AndroidScreen, position: Int): EditText =
        list(screen).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ViewGroup>(R.id.input_field)
            .findViewById(R.id.elberex_edit_input)

    /** The picker's rows: their names. */
    private fun rows(screen: AndroidScreen): List<String> {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so every
        // picker row must fit on screen or the !! fails.
        val list = list(screen)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
        }
    }

    private fun tap(screen: AndroidScreen, name: String) {
        val list = list(screen)
        // If the name is missing, indexOf gives -1, no holder is found and the !! below throws,
        // failing the test at the tap.
        val position = rows(screen).indexOf(name)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun theInfoIsSentWithTheGroupChosenInTheTree() {
        var controller: ActivityController<*> = startActivities(LauncherIntent(null))
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.login).setText("cara")
        activity.findViewById<EditText>(R.id.password).setText("secret")
        activity.findViewById<TextView>(R.id.login_button).performClick()
        idle()
        val screen = router.currentScreen as VerificationScreen

        input(screen, 1).setText("Cara")
        input(screen, 2).setText("Lind")
        assertEquals("Region", input(screen, 3).hint.toString())
        input(screen, 3).performClick()
        idle()
        val picker = router.currentScreen as SelectVerificationGroupScreen
        // The first row is the path header of the current level, followed by the top groups.
        assertEquals(listOf("... / Region", "North", "South"), rows(picker))

        tap(picker, "North")
        // Tapping a group that has children replaces the rows with its subgroups instead of
        // selecting it.
        assertEquals("a group with groups under it opens", "Oslo", rows(picker).last())
        tap(picker, "Oslo")
        picker.root.findViewById<View>(R.id.submit).performClick()
        idle()
        assertSame(screen, router.currentScreen)
        assertEquals("Oslo", input(screen, 3).text.toString())

        activity.findViewById<TextView>(R.id.send_btn).performClick()
        idle()
        // The controller goes back to startActivities, and the activity it returns must be
        // MainActivity, so finishing verification has left the login flow.
        controller = startActivities(controller)
        assertTrue(controller.get() is MainActivity)
        val user = (BaseApp.getApplication() as TestApp).server.store.user(9)!!
        assertEquals("Cara", user.string("firstname"))
        // A single group is expected, with id 23, for the leaf picked in the tree.
        assertEquals(listOf(23), user.getAsJsonArray("groups").map { it.asJsonObject.int("id") })
        // An empty screens list means the server no longer asks this user for verification.
        assertEquals(0, user.getAsJsonObject("verification").getAsJsonArray("screens").size())
    }
}
