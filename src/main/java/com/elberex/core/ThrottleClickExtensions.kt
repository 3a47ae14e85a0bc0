/*
 * A click listener that drops repeated clicks arriving within a set interval of the last accepted
 * one.
 */
package com.elberex.core

import android.os.SystemClock
import android.view.View

/** Runs [block] on a click, and ignores the clicks that follow it within [intervalMs] (a double tap). */
fun View.setThrottleFirstClickListener(intervalMs: Long = 600L, block: () -> Unit) {
    // Each call gets its own captured timestamp; 0 means no click yet.
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // With 600 ms, clicks at 1000 and 1400 run once, and one at 1700 runs again.
        if (last == 0L || now - last >= intervalMs) {
            last = now
            block()
        }
    }
}
