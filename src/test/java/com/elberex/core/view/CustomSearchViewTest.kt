/*
 * Drives CustomSearchView on the main looper with Robolectric's virtual clock and records every
 * query that DebouncedQueryTextListener passes on. A text change only schedules a report, a later
 * change replaces the pending one, and a submitted query is reported at once without a delayed
 * copy afterwards.
 */
package com.elberex.core.view

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C27: the search field tells its query once typing pauses, and a submitted one at once. */
@RunWith(RobolectricTestRunner::class)
class CustomSearchViewTest {
    @Test
    fun debouncesTypedQuery() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val search = CustomSearchView(activity)
        // The view sits inside the activity's content, as it would on screen, before any query is
        // set.
        activity.findViewById<FrameLayout>(android.R.id.content).addView(search)
        val queries = mutableListOf<String>()
        search.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                queries += text
            }
        })
        val looper = shadowOf(Looper.getMainLooper())

        // The queries come 300 ms apart, so none of them gets reported, and "a" and "ab" are never
        // reported later either. This bounds the pause to more than 300 ms.
        search.setQuery("a", false)
        looper.idleFor(Duration.ofMillis(300))
        search.setQuery("ab", false)
        looper.idleFor(Duration.ofMillis(300))
        search.setQuery("abc", false)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(emptyList<String>(), queries)
        // After 600 ms of quiet only the latest text, "abc", is reported, so the pause is at most
        // 600 ms.
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf("abc"), queries)

        // With submit set to true the query is reported without any idling, and a further second
        // of idling adds nothing.
        search.setQuery("abcd", true)
        assertEquals(listOf("abc", "abcd"), queries)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("abc", "abcd"), queries)
    }
}
