/*
 * Wraps Android's CountDownTimer so that a countdown can be paused, resumed and restarted,
 * forwarding each tick and the finish to the onTick and onFinish callbacks. setTimes must be
 * called first, since it creates the inner timer; startTimer, resumeTimer and restartTimer do
 * nothing while none exists. Pausing cancels the inner timer, and resuming builds a new one from
 * the remaining time that timer last recorded.
 */
package com.elberex.profile

import android.os.CountDownTimer

class ElberexCountDownTimer {

    private var millisInFuture = 0L
    private var countDownInterval = 0L
    private var millisUntilFinished = 0L
    private var timer: InternalTimer? = null
    private var isRunning = false

    var onTick: ((Long) -> Unit)? = null
    var onFinish: (() -> Unit)? = null

    fun setTimes(millisInFuture: Long, countDownInterval: Long) {
        this.millisInFuture = millisInFuture
        this.countDownInterval = countDownInterval
        this.millisUntilFinished = millisInFuture
        timer?.cancel()
        timer = InternalTimer(this, millisInFuture, countDownInterval)
    }

    fun destroy() {
        timer?.cancel()
        timer = null
    }

    fun pauseTimer() {
        timer?.cancel()
        isRunning = false
    }

    fun resumeTimer() {
        // Nothing to resume when no timer exists, it is already running, or its remaining time is
        // zero or less, as after onFinish.
        if (timer == null || isRunning || timer?.millisUntilFinished ?: 0 <= 0L)
            return

        timer = InternalTimer(this, timer?.millisUntilFinished ?: 0, countDownInterval)
        startTimer()
    }

    fun startTimer() {
        // Cancelling first removes any pending tick messages, so calling start twice does not
        // leave two tick sequences running.
        timer?.apply {
            cancel()
            start()
            isRunning = true
        }
    }

    fun restartTimer() {
        if (timer == null)
            return

        timer?.cancel()
        timer = InternalTimer(this, millisInFuture, countDownInterval)
        startTimer()
    }

    /**
     * Unlike destroy, this keeps the inner timer, so a later startTimer runs it again from its
     * full duration.
     */
    fun destroyTimer() {
        timer?.cancel()
    }

    private class InternalTimer(private val parent: ElberexCountDownTimer, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Updated only by onTick and onFinish; resumeTimer reads it to size the next timer.
         */
        var millisUntilFinished: Long = parent.millisUntilFinished

        override fun onTick(millisUntilFinished: Long) {
            this.millisUntilFinished = millisUntilFinished
            parent.onTick?.invoke(millisUntilFinished)
        }

        override fun onFinish() {
            millisUntilFinished = 0L
            parent.onFinish?.invoke()
        }
    }
}
