/*
 * Builds a TestDialogBuilder with a title, a markdown description, a start button with a callback
 * and an attempts count, then shows the dialog and reads its views by id. showAttempts is called
 * before create, so the count is part of the built dialog. The looper is idled so the shown
 * content is in place. Clicking the start button must run the callback exactly once and dismiss
 * the dialog.
 */
package com.elberex.core.dialogs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.R
import com.elberex.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** C23: test result dialog: title, text, attempts left, and a start button that closes it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class TestDialogBuilderTest {

    @Test
    fun showsTheResultAndStartsAgain() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var started = 0
        val builder = TestDialogBuilder(activity)
            .setTitle("Safety test")
            .setDescription("You scored **80%**")
            .setButtonStart("Try again") { started++ }
        builder.showAttempts(2)
        val dialog = builder.create()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Safety test", dialog.findViewById<TextView>(R.id.dialog_title)!!.text.toString())
        // The bold markers are not in the shown text, so the description is rendered, not shown
        // raw. trim drops whitespace the rendering may add at the ends.
        assertEquals("You scored 80%", dialog.findViewById<TextView>(R.id.dialog_description)!!.text.toString().trim())
        // The count 2 is expected to appear as the phrase "2 attempts left".
        assertEquals("2 attempts left", dialog.findViewById<TextView>(R.id.attempts)!!.text.toString())
        dialog.findViewById<View>(R.id.dialog_start)!!.performClick()

        // The callback ran once, and the same click closed the dialog.
        assertEquals(1, started)
        assertFalse(dialog.isShowing)
    }
}
