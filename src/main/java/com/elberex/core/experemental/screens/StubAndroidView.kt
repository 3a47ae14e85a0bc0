/*
 * Provides the view half of a screen whose content is built elsewhere. The content view is swapped
 * into the root frame with setView, and the title is held for getTitle. All four transitions go to
 * the screen's own animator, or else to a shared slide-in and slide-out default.
 */
package com.elberex.core.experemental.screens

import android.view.View
import android.view.ViewGroup
import android.animation.Animator
import com.elberex.core.container_manager.animations.SlideInViewAnimation
import com.elberex.core.container_manager.animations.SlideOutViewAnimation
import com.elberex.core.container_manager.animators.InOutScreenAnimator
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.android.screen.base.AndroidView

/**
 * The view part of an [AndroidScreen]: an empty frame that holds the content view the screen
 * builds itself.
 */
class StubAndroidView : AndroidView<EmptyPresenter>(), ScreenAnimator {

    /**
     * The screen's own transition (a sheet sets one that slides up); null: the slide in and out
     * that the container uses for other screens.
     */
    var animator: ScreenAnimator? = null

    /**
     * Read on every animation call, so setting animator after creation still changes later
     * transitions.
     */
    private val actualAnimator: ScreenAnimator
        get() = animator ?: defaultAnimator

    private var title: String? = null

    override fun getTitle(): String? = title

    /** The screen's title (a pager shows it on the screen's tab). */
    fun setTitle(title: String?) {
        this.title = title
    }

    /** Replaces the frame's content with [view]. */
    fun setView(view: View) {
        // The cast requires root to be a ViewGroup. Removing the old children first keeps exactly
        // one content view in the frame.
        val frame = root as ViewGroup
        frame.removeAllViews()
        frame.addView(view)
    }

    override fun animateEnter(view: View, listener: Animator.AnimatorListener) = actualAnimator.animateEnter(view, listener)

    override fun animateOut(view: View, listener: Animator.AnimatorListener) = actualAnimator.animateOut(view, listener)

    override fun animatePopEnter(view: View, listener: Animator.AnimatorListener) = actualAnimator.animatePopEnter(view, listener)

    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) = actualAnimator.animatePopOut(view, listener)

    private companion object {
        // One instance shared by every StubAndroidView that has no animator of its own.
        val defaultAnimator: ScreenAnimator = InOutScreenAnimator(SlideInViewAnimation(), SlideOutViewAnimation())
    }
}
