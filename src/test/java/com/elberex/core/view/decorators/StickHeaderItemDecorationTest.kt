/*
 * Checks StickHeaderItemDecoration against a 40-row adapter where every fifth row is a header. The
 * adapter answers the decoration's StickyHeaderInterface questions: it says which rows are
 * headers, maps a row to the header above it and records header taps. After a scroll and a draw, a
 * tap on the top strip of the list reaches onClickHeader with the header of the top row, although
 * that header has scrolled away.
 */
package com.elberex.core.view.decorators

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C27: the header of the rows at the top stays on top of the list, and a tap on it goes to the adapter. */
@RunWith(RobolectricTestRunner::class)
class StickHeaderItemDecorationTest {
    /** A header every 5 rows. */
    class DaysAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {
        /**
         * This holds the header positions that taps were passed on for, in order.
         */
        val clicked = mutableListOf<Int>()
        /**
         * With 40 rows the headers sit at 0, 5, 10 and so on up to 35.
         */
        override fun getItemCount() = 40
        override fun getItemViewType(position: Int) = if (isHeader(position)) 0 else 1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 100 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = if (isHeader(position)) "day ${position / 5}" else "row $position"
        }
        /**
         * This rounds down to the nearest multiple of 5: row 7 gives 7 - 2 = 5, and a header maps
         * to itself.
         */
        override fun getHeaderPositionForItem(itemPosition: Int) = itemPosition - itemPosition % 5
        override fun isHeader(itemPosition: Int) = itemPosition % 5 == 0
        override fun onClickHeader(childAdapterPosition: Int) {
            clicked += childAdapterPosition
        }
    }

    @Test
    fun tapOnStuckHeaderGoesToAdapter() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = DaysAdapter()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        list.addItemDecoration(StickHeaderItemDecoration(list, adapter))
        activity.findViewById<FrameLayout>(android.R.id.content).addView(list)
        shadowOf(Looper.getMainLooper()).idle()

        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(7, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The list is drawn once into a throwaway bitmap before the tap; the test relies on this
        // draw to have put the header for the top row in place.
        list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
        // Down and up share the same time and the point (50, 20), which lies on the top strip.
        fun tap(action: Int) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50f, 20f, 0)
        list.dispatchTouchEvent(tap(MotionEvent.ACTION_DOWN))
        list.dispatchTouchEvent(tap(MotionEvent.ACTION_UP))

        // The adapter gets 5, the header of row 7, not the position of the row under the touch.
        assertEquals(listOf(5), adapter.clicked)
    }
}
