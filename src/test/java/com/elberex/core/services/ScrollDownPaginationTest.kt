/*
 * Checks ScrollDownPagination's page counter and busy state: it asks its loader for page 1, 2 and
 * so on, one request at a time, and asks nothing more once a page is reported as the last. The
 * first test ties it to a real RecyclerView through RowsAdapter, where binding the last row
 * reports a scroll down and pages arrive on a later main-looper turn. The second test calls the
 * callbacks by hand to show the rules: a scroll while a page loads asks nothing, an error lets the
 * same page be asked again, and reset starts again from page 1.
 */
package com.elberex.core.services

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C20: a paged list asks for its next page when scrolled down to its last row. */
@RunWith(RobolectricTestRunner::class)
class ScrollDownPaginationTest {
    /** Like the app's paged adapters: binding the last row tells [paging] the list is scrolled down. */
    class RowsAdapter(private val paging: OnDownScrollListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val rows = mutableListOf<String>()
        override fun getItemCount() = rows.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = rows[position]
            // With rows 100 pixels high, the last row is bound only when the list is scrolled to
            // its end.
            if (position == itemCount - 1) paging.onScrollIsDown()
        }
    }

    @Test
    fun loadsNextPageOnScrollDown() {
        val requested = mutableListOf<Int>()
        lateinit var adapter: RowsAdapter
        // pages come later, as from the server
        val paging = ScrollDownPagination { page, callback ->
            requested += page
            // Rows are added on a later looper turn, and page 3 is reported as the last.
            Handler(Looper.getMainLooper()).post {
                val start = adapter.itemCount
                adapter.rows += (1..20).map { "page $page row $it" }
                adapter.notifyItemRangeInserted(start, 20)
                callback.onLoadPageFinished(page == 3)
            }
        }
        adapter = RowsAdapter(paging)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.findViewById<FrameLayout>(android.R.id.content).addView(list)
        // The first request is made by hand, because an empty list binds no rows.
        paging.onScrollIsDown()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), requested)

        // Each pass binds the last row and so asks for the next page; after page 3 the end flag
        // stops further requests, giving 3 pages of 20 = 60 rows.
        repeat(3) {
            list.scrollToPosition(adapter.itemCount - 1)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(1, 2, 3), requested)
        assertEquals(60, adapter.itemCount)
        assertTrue(paging.isEndList)
    }

    @Test
    fun asksOnceAtATimeAndRetriesAFailedPage() {
        val requested = mutableListOf<Int>()
        val paging = ScrollDownPagination { page, _ -> requested += page }
        paging.onScrollIsDown()
        // This call comes while page 1 is still loading and asks nothing.
        paging.onScrollIsDown()
        assertEquals(listOf(1), requested)

        // After an error, page 1 is asked again; once it finishes, the next scroll asks page 2.
        paging.onLoadPageError()
        paging.onScrollIsDown()
        paging.onLoadPageFinished(false)
        paging.onScrollIsDown()
        assertEquals(listOf(1, 1, 2), requested)

        // Page 2 ends the list, so the scroll asks nothing, but reloadPage still asks page 2
        // again.
        paging.onLoadPageFinished(true)
        paging.onScrollIsDown()
        paging.reloadPage()
        assertEquals(listOf(1, 1, 2, 2), requested)

        paging.onLoadPageFinished(true)
        // reset clears the end flag and the counter, so the next scroll asks page 1.
        paging.reset()
        assertFalse(paging.isEndList)
        paging.onScrollIsDown()
        assertEquals(listOf(1, 1, 2, 2, 1), requested)
    }
}
