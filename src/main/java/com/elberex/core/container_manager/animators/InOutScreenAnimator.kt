/*
 * Turns an entering and a leaving ViewAnimation into the four ScreenAnimator transitions, each run
 * by a fresh ValueAnimator from animate. Enter and out play forward. Pop-enter reuses the out
 * animation and pop-out reuses the in animation, and both are played with reverse() so progress
 * falls from 1 to 0.
 */
package com.elberex.core.container_manager.animators

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.elberex.core.container_manager.animations.ViewAnimation

/**
 * Аниматор экрана на основе анимаций входа и выхода
 */
open class InOutScreenAnimator(
    private val animationIn: ViewAnimation,
    private val animationOut: ViewAnimation
) : ScreenAnimator {

    override fun animateEnter(view: View, listener: Animator.AnimatorListener) {
        animate {
            animationIn.update(view, it)
        }.apply {
            addListener(listener)
            start()
        }
    }

    override fun animateOut(view: View, listener: Animator.AnimatorListener) {
        animate {
            animationOut.update(view, it)
        }.apply {
            addListener(listener)
            start()
        }
    }

    override fun animatePopEnter(view: View, listener: Animator.AnimatorListener) {
        animate {
            animationOut.update(view, it)
        }.apply {
            addListener(listener)
            // Calling reverse() on an unstarted animator starts it from the end, so
            // animatedFraction runs from 1 down to 0 while the listener still gets its start and
            // end events.
            reverse()
        }
    }

    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) {
        animate {
            animationIn.update(view, it)
        }.apply {
            addListener(listener)
            reverse()
        }
    }

    /**
     * Returns an unstarted animator; the caller must add listeners and then start or reverse it.
     */
    protected fun animate(update: (Float) -> Unit): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                update(it.animatedFraction)
            }
        }
    }
}
