/*
 * Opens TagsDialog over a Robolectric activity, feeding it either a one-page PagedSource flow or a
 * flow that throws, and checks its empty view state, its list and its tap handling. Sizes and
 * positions come from laying out the RecyclerView by hand at chosen widths. FlowLayoutManager puts
 * tags side by side while they fit and wraps them to a new row when they don't.
 */
package com.elberex.core.view.adapters.tags

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.R
import com.elberex.core.paging.PagedSource
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.core.view.flowlayoutmanager.FlowLayoutManager
import kotlinx.coroutines.flow.flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C20: the tag sheet lists the pages of tags in rows, and a tapped tag is reported and closes it. */
@RunWith(RobolectricTestRunner::class)
class TagsDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * There are six tags, with ids 1 to 6 and titles "tag 1" to "tag 6".
     */
    private val tags = (1..6).map { TagModel(it, "tag $it") }

    /**
     * The dialog is shown, then the main looper is idled, so the flow has been collected and the
     * views updated before any assertion.
     */
    private fun open(dialog: TagsDialog): android.app.Dialog =
        dialog.create(activity).also {
            it.show()
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * Measures and lays out the list at an exact width and a fixed height of 2000, so item views
     * exist and their positions can be compared.
     */
    private fun layout(list: RecyclerView, width: Int) {
        list.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, width, 2000)
    }

    @Test
    fun showsTagsAndReportsTappedTag() {
        // The single page has neither a next nor a previous key, so paging stops after these six
        // tags; 1 is the starting key.
        val source = PagedSource<Int, TagModel>(1) { PagedSource.Page(tags, next = null, prev = null) }
        val chosen = mutableListOf<TagModel>()
        val dialog = open(TagsDialog(source.getFlow()) { chosen += it })
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        layout(list, 2000)
        // Once tags have arrived the empty view is Hidden.
        assertEquals(EmptyFrameView.State.Hidden, dialog.findViewById<EmptyFrameView>(R.id.empty_view).state)
        assertEquals(6, list.adapter!!.itemCount)
        // findViewHolderForAdapterPosition returns a holder only after layout, so the manual
        // layout above must come first.
        val third = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("tag 3", third.findViewById<TextView>(R.id.tags_title).text.toString())
        // A click on the third tag passes exactly that model to the callback and closes the
        // dialog.
        third.performClick()
        assertEquals(listOf(tags[2]), chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun failedLoadShowsError() {
        // A flow that throws on collection puts the empty view into the Error state and leaves the
        // dialog open.
        val dialog = open(TagsDialog(flow { throw IllegalStateException("offline") }) {})
        assertEquals(EmptyFrameView.State.Error, dialog.findViewById<EmptyFrameView>(R.id.empty_view).state)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun flowLayoutWrapsTagsIntoRows() {
        val source = PagedSource<Int, TagModel>(1) { PagedSource.Page(tags, next = null, prev = null) }
        val list = open(TagsDialog(source.getFlow()) {}).findViewById<RecyclerView>(R.id.list)
        assertTrue(list.layoutManager is FlowLayoutManager)
        layout(list, 2000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        // At 2000 px the first two tags share a row, so their tops are equal.
        assertEquals(first.top, second.top)
        // Now the width is one tag plus the list's padding, so the second tag can't fit beside the
        // first and is placed on a lower row.
        layout(list, first.width + list.paddingLeft + list.paddingRight)
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.top > list.findViewHolderForAdapterPosition(0)!!.itemView.top)
    }
}
