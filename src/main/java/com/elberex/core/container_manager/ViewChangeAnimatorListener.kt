/*
 * A ScreenAnimatorListener that also clears the manager's reference to its animator once the
 * animation ends.
 */
package com.elberex.core.container_manager

import android.animation.Animator
import android.view.ViewGroup
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen

/**
 * The [AnimatedContainerManager]'s listener: ends the transition like [ScreenAnimatorListener],
 * and lets the manager drop its finished animator.
 */
class ViewChangeAnimatorListener(
    key: NavigationKey,
    addScreen: Screen<*, *, *, *, *>?,
    removeScreen: Screen<*, *, *, *, *>?,
    container: ViewGroup,
    private val manager: AnimatedContainerManager
) : ScreenAnimatorListener(key, addScreen, removeScreen, container) {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // The identity check clears the field only while it still holds this animation. A newer
        // transition may already have replaced it, and its animator must stay.
        if (manager.valueAnimator === animation) {
            manager.valueAnimator = null
        }
    }
}
