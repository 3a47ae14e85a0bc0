/*
 * Tests the view that swaps a screen's content for loading, empty, error and custom views, and the
 * download control that shows a state label and progress. A fresh frame wraps one TextView as its
 * content. shown() lists the visible direct children, so each state can be checked as exactly one
 * visible child, or none. The checks also cover outside visibility, views registered per state and
 * the error text taken from a server code.
 */
package com.elberex.commonresources.views

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.services.CodeException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** C27: the state frame shows one view per state of a screen's data, and the download control its state. */
@RunWith(RobolectricTestRunner::class)
class EmptyFrameViewTest {
    private val context = RuntimeEnvironment.getApplication()
    private val content = TextView(context)
    private val frame = EmptyFrameView(context).apply { addView(content) }

    /**
     * Only direct children count, so nested views inside a state view are not listed.
     */
    private fun shown(): List<View> = (0 until frame.childCount).map { frame.getChildAt(it) }.filter { it.visibility == View.VISIBLE }

    @Test
    fun statesSwapTheirViews() {
        frame.state = EmptyFrameView.State.Loading
        assertEquals(1, shown().size)
        // The loading view is a FrameLayout whose first child is the ProgressBar.
        assertEquals(true, shown().single().let { it is android.widget.FrameLayout && it.getChildAt(0) is ProgressBar })
        frame.state = EmptyFrameView.State.Search
        assertEquals(context.getString(R.string.common_nothing_found_text), (shown().single() as TextView).text.toString())
        frame.state = EmptyFrameView.State.Content
        assertEquals(listOf<View>(content), shown())
        frame.state = EmptyFrameView.State.Hidden
        // Hidden hides the frame itself rather than showing a child.
        assertEquals(View.GONE, frame.visibility)
    }

    @Test
    fun aFrameItsScreenHidesStaysHiddenTillHiddenStateEnds() {
        // A frame hidden from outside stays GONE on List; only after passing through Hidden does
        // the next List make it VISIBLE.
        frame.visibility = View.GONE
        frame.state = EmptyFrameView.State.List
        assertEquals(View.GONE, frame.visibility)
        frame.state = EmptyFrameView.State.Hidden
        frame.state = EmptyFrameView.State.List
        assertEquals(View.VISIBLE, frame.visibility)
    }

    @Test
    fun ownStateViewReplacesTheDefault() {
        val completed = TextView(context)
        frame.setStateView(EmptyFrameView.State.List, completed)
        frame.state = EmptyFrameView.State.List
        assertEquals(listOf<View>(completed), shown())
        frame.state = object : EmptyFrameView.State.Custom() {}
        // A Custom state with no view registered for it leaves no child visible.
        assertEquals(emptyList<View>(), shown())
    }

    @Test
    fun errorShowsTheServerMessage() {
        // The text comes from code 3002, not from the empty message passed with it.
        frame.showError(CodeException(3002, ""))
        assertEquals(EmptyFrameView.State.Error, frame.state)
        assertEquals(context.getString(R.string.common_user_not_found_3002_error), (shown().single() as TextView).text.toString())
    }

    @Test
    fun downloadControlShowsStateLabelAndProgress() {
        val view = DownloadProgressView(context)
        view.setStringProvider(com.elberex.core.utils.AttestationDownloadStringProvider(context))
        view.setState(DownloadProgressView.State.PAUSED, progress = 40, size = 1000)
        val label = view.getChildAt(0) as TextView
        val bar = view.getChildAt(1) as ProgressBar
        assertEquals(context.getString(R.string.common_downloads_on_pause_text), label.text.toString())
        assertEquals(40, bar.progress)
        // NEED_DOWNLOAD shows the download button text and hides the bar altogether.
        view.setState(DownloadProgressView.State.NEED_DOWNLOAD, size = 1000)
        assertEquals(context.getString(R.string.tests_content_download_button), label.text.toString())
        assertEquals(View.GONE, bar.visibility)
    }
}
