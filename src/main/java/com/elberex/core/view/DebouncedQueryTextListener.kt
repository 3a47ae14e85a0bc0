/*
 * Keeps at most one delayed Runnable on a main-thread Handler: each text change cancels the
 * previous one and posts a new one, and a submit cancels it and reports at once, so
 * onQueryDebounce always runs on the main thread.
 */
package com.elberex.core.view

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.SearchView

/**
 * A search field listener that is told the query once typing pauses: each change waits
 * [DEBOUNCE_MILLIS] and is dropped when another change comes first. A submitted query is told at
 * once (and the field then hides the keyboard).
 */
abstract class DebouncedQueryTextListener : SearchView.OnQueryTextListener {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    /** The query after typing paused, or as submitted. */
    abstract fun onQueryDebounce(text: String)

    override fun onQueryTextChange(newText: String?): Boolean {
        cancelPending()
        val text = newText.orEmpty()
        // Typing "a" then "ab" within 500 ms cancels the first post, so only "ab" is reported.
        pending = Runnable {
            // Cleared before reporting, so a later cancelPending does not try to remove a callback
            // that has already run.
            pending = null
            onQueryDebounce(text)
        }.also { handler.postDelayed(it, DEBOUNCE_MILLIS) }
        // True marks the change as handled here.
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        cancelPending()
        onQueryDebounce(query.orEmpty())
        // False lets SearchView go on with its default submit handling.
        return false
    }

    private fun cancelPending() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }

    private companion object {
        const val DEBOUNCE_MILLIS = 500L
    }
}
