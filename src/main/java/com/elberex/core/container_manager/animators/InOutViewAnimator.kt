/*
 * Builds an unstarted 0-to-1 ValueAnimator that passes each frame's animated fraction to a
 * callback; the caller adds listeners and starts it.
 */
package com.elberex.core.container_manager.animators

import android.animation.ValueAnimator

/**
 * Создаёт аниматор значения от 0 до 1
 */
open class InOutViewAnimator {

    fun animate(update: (Float) -> Unit): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                update(it.animatedFraction)
            }
        }
    }
}
