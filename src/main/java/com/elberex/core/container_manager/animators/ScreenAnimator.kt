/*
 * The contract for the four transitions a container runs on a screen's view.
 */
package com.elberex.core.container_manager.animators

import android.animation.Animator
import android.view.View

/**
 * Animates a screen's view in and out, forward ([animateEnter], [animateOut]) and back
 * ([animatePopEnter], [animatePopOut]). A screen's view may be one, to animate itself.
 */
interface ScreenAnimator {
    /**
     * The listener must be attached to the started animation so that its end and cancel callbacks
     * fire, as SlideUpScreenAnimator does.
     */
    fun animateEnter(view: View, listener: Animator.AnimatorListener)

    fun animateOut(view: View, listener: Animator.AnimatorListener)

    fun animatePopEnter(view: View, listener: Animator.AnimatorListener)

    fun animatePopOut(view: View, listener: Animator.AnimatorListener)
}
