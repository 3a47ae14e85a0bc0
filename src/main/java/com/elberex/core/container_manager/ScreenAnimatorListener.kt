/*
 * Animator callbacks that leave the container tidy after a screen transition: the incoming view is
 * put back in place, and the outgoing view is detached unless it is showing again.
 */
package com.elberex.core.container_manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen

/**
 * Takes the removed screen's view out of the container when an animation ends (or is cancelled)
 * and puts the added one back in place; safe to call more than once.
 */
open class ScreenAnimatorListener(
    key: NavigationKey,
    private val addScreen: Screen<*, *, *, *, *>?,
    private val removeScreen: Screen<*, *, *, *, *>?,
    private val container: ViewGroup
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        finish()
    }

    /**
     * A cancel finishes as well, so an interrupted transition leaves no half-moved view. An end
     * that follows a cancel runs finish again, and the parent check then skips the removal.
     */
    override fun onAnimationCancel(animation: Animator) {
        finish()
    }

    private fun finish() {
        // Resets the incoming view's offset, whatever value the animation left on it.
        addScreen?.view?.root?.translationX = 0f
        // With no outgoing view, there is nothing more to tidy.
        val removeView = removeScreen?.view ?: return
        // A transition cut short by going back shows the removed screen again: its view stays.
        if (removeScreen !== addScreen && removeScreen.state != Screen.ScreenState.STATE_SHOWED &&
            removeView.root?.parent === container
        ) {
            // The offset is reset too, because the same view may be added back later.
            removeView.removeFromContainer(container)
            removeView.root.translationX = 0f
        }
    }
}
