/*
 * Separates single from double clicks on a view. A first click posts a delayed single-click
 * callback. A second click within 300 ms cancels that callback and reports a double click instead.
 * Detaching the view drops any pending single click.
 */
package com.elberex.core.view

import android.view.View

abstract class DoubleClickListener : View.OnClickListener, View.OnAttachStateChangeListener {

    companion object {
        private const val DoubleClickDelayMs = 300L
    }

    private var lastClickTime = 0L
    private val clickRunnable = Runnable {
        onSingleClick(view ?: return@Runnable)
    }
    private var view: View? = null

    override fun onClick(v: View) {
        view = v
        val currentTime = System.currentTimeMillis()

        if (currentTime - lastClickTime < DoubleClickDelayMs) {
            onDoubleClick(v)
            v.removeCallbacks(clickRunnable)
            // Resetting to 0 makes a third quick click start a new pair.
            lastClickTime = 0L
        } else {
            v.postDelayed(clickRunnable, DoubleClickDelayMs)
            v.addOnAttachStateChangeListener(this)
            lastClickTime = currentTime
        }
    }

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        v.removeCallbacks(clickRunnable)
    }

    abstract fun onSingleClick(v: View)

    abstract fun onDoubleClick(v: View)
}
