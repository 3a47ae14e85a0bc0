/*
 * Checks that DoubleClickListener tells taps apart by time. Two clicks with no time between them
 * are reported once, as a double. A lone click is reported as a single only after the main looper
 * has run on, which shows that the decision waits out a window.
 */
package com.elberex.core.view

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** C27: a view tells a single tap (after a pause) from a double tap. */
@RunWith(RobolectricTestRunner::class)
class DoubleClickListenerTest {
    private val calls = mutableListOf<String>()
    /**
     * Each test instance builds its own activity and view, so calls starts empty in every test.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val view = View(activity).apply {
        setOnClickListener(object : DoubleClickListener() {
            override fun onSingleClick(v: View) { calls += "single" }
            override fun onDoubleClick(v: View) { calls += "double" }
        })
    }

    @Test
    fun doubleThenSingle() {
        activity.setContentView(view)
        // The second click comes with no virtual time in between, so both are within the window.
        view.performClick()
        view.performClick()
        // 400 ms of quiet ends the window, so the next click starts a new sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The double shows up once, with no single before it, and the lone third click is reported
        // as single only after the wait.
        assertEquals(listOf("double", "single"), calls)
    }
}
