/*
 * Counts down on the main looper with one Runnable that posts itself again every second; a new
 * start or stop removes it.
 */
package com.elberex.certification.screens.questions.base

import android.os.Handler
import android.os.Looper
import javax.inject.Inject

/**
 * The countdown of a timed test, on the main thread: [start] ticks each second with the seconds
 * left, and calls its end when none are left; [stop] ends it without that call.
 */
class TimeController @Inject constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var tick: Runnable? = null

    val isRunning: Boolean
        get() = tick != null

    fun start(seconds: Long, onTick: (Long) -> Unit, onEnd: () -> Unit) {
        stop()
        var left = seconds
        tick = object : Runnable {
            override fun run() {
                onTick(left)
                if (left <= 0) {
                    // tick is cleared before onEnd, so isRunning is already false there and
                    // calling stop inside onEnd does nothing.
                    tick = null
                    onEnd()
                } else {
                    left--
                    handler.postDelayed(this, 1000)
                }
            }
        }
        // The first tick runs at once, so start(3) reports 3, 2, 1 and 0 and calls onEnd about
        // three seconds later.
        tick?.run()
    }

    fun stop() {
        tick?.let(handler::removeCallbacks)
        tick = null
    }
}
