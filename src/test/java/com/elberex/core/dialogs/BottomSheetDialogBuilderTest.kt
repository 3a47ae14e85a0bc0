/*
 * Drives BottomSheetDialogBuilder through its title/button/show chain and clicks rows of the
 * RecyclerView it builds. The title takes adapter row 0, so the position given to the callback is
 * the adapter position minus that row. Clicking a normal button reports it and dismisses the
 * sheet. A button in the "locked" state does neither. Each test idles the main looper so the sheet
 * is in place, then measures and lays out the list by hand so view holders exist to click.
 */
package com.elberex.core.dialogs

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.ButtonComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C21: a bottom-sheet list of a title and buttons reports the chosen button and closes. */
@RunWith(RobolectricTestRunner::class)
class BottomSheetDialogBuilderTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun reportsButtonPositionAfterTitles() {
        val chosen = mutableListOf<Pair<Int, String?>>()
        val dialog = BottomSheetDialogBuilder()
            .title("Download", "Choose the quality")
            .button("HD", "hd")
            .button("SD", "sd")
            .show(activity.findViewById<FrameLayout>(android.R.id.content)) { position, data ->
                chosen += position to data[ButtonComponent::class.java]?.text
            }
        // The list is only found after the main looper has run the work queued by show.
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<RecyclerView>(R.id.list)!!
        // Without a measure and layout the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // One title row, holding the title and the subtitle together, plus two button rows.
        assertEquals(3, list.adapter!!.itemCount)
        // Adapter position 2 is the SD button. The callback gets position 1 (2 minus the title
        // row) and the text from its ButtonComponent.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(1 to "SD"), chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun lockedButtonIsNotReported() {
        var clicked = false
        val dialog = BottomSheetDialogBuilder()
            .button("HD", "hd", state = "locked")
            .show(activity.findViewById<FrameLayout>(android.R.id.content)) { _, _ -> clicked = true }
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<RecyclerView>(R.id.list)!!
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // The only row is the locked button, at position 0 because no title was set.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertFalse(clicked)
        assertTrue(dialog.isShowing)
    }
}
