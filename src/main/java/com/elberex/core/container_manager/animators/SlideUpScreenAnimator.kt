/*
 * A ScreenAnimator that moves a view vertically by a fraction of its height with a ValueAnimator.
 */
package com.elberex.core.container_manager.animators

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

/**
 * A sheet's transition: the screen slides up from the bottom edge when it opens and back down when
 * it closes. Its leaving and coming back under another screen are not animated (the animation
 * only reports its end), so the screen stays where it is.
 */
class SlideUpScreenAnimator : ScreenAnimator {

    /**
     * The view starts one full height down and ends in place.
     */
    override fun animateEnter(view: View, listener: Animator.AnimatorListener) =
        slide(view, listener, from = 1f, to = 0f)

    /**
     * A 0 to 0 animator still starts and ends, so the listener's end callback runs without any
     * visible movement.
     */
    override fun animateOut(view: View, listener: Animator.AnimatorListener) =
        slide(view, listener, from = 0f, to = 0f)

    override fun animatePopEnter(view: View, listener: Animator.AnimatorListener) =
        slide(view, listener, from = 0f, to = 0f)

    /**
     * The reverse of the enter slide: the view ends just below the bottom edge.
     */
    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) =
        slide(view, listener, from = 0f, to = 1f)

    /** Moves [view] down by [from] to [to] of its height (1: just below the bottom edge). */
    private fun slide(view: View, listener: Animator.AnimatorListener, from: Float, to: Float) {
        // Uses ValueAnimator's default duration and interpolator.
        ValueAnimator.ofFloat(from, to).apply {
            // The height is read on every frame, so a view that had no size yet when the animator
            // was built still moves correctly. For example, a height of 800 at 0.5 gives a
            // translation of 400 px.
            addUpdateListener { view.translationY = view.height * (it.animatedValue as Float) }
            addListener(listener)
            // The listener is added before start, so no callback is missed.
            start()
        }
    }
}
