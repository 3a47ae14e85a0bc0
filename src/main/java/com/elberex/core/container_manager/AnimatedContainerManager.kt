/*
 * Drives each navigation change with a single 0-to-1 ValueAnimator whose progress is fed to two
 * ViewAnimation objects, one for the added screen's root and one for the removed screen's root.
 * Forward-style keys apply the in animation to the added view and the out animation to the removed
 * one. Back-style keys swap the roles and invert the progress, so a pop replays the forward motion
 * backwards. Only the latest animator is kept, and each new call cancels the previous one first.
 */
package com.elberex.core.container_manager

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.ViewGroup
import com.elberex.core.container_manager.animations.ViewAnimation
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.container_manager.ContainerManager
import com.elberex.screens.types.base.presenter.Presenter
import java.util.LinkedList

class AnimatedContainerManager(
    private val animationIn: ViewAnimation,
    private val animationOut: ViewAnimation
) : ContainerManager {

    private val stack = LinkedList<Animator>()

    /**
     * Holds the animator from the most recent call; it is kept so the next call can cancel it.
     */
    var valueAnimator: ValueAnimator? = null

    override fun applyViewChanges(
        key: NavigationKey,
        container: ViewGroup,
        addScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
        removeScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?
    ) {
        // Cancelling first stops the previous transition from still writing to views while the new
        // one runs; Android also calls onAnimationCancel and then onAnimationEnd on its listeners.
        valueAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                when (key) {
                    NavigationKey.NewRoot, NavigationKey.Replace, NavigationKey.Forward -> {
                        val addScreenView = addScreen?.view?.root
                        val removedScreenView = removeScreen?.view?.root

                        if (addScreenView != null) {
                            val delta = when {
                                // If the container holds only one child, the incoming view is set
                                // straight to its final state (delta 1). With two or more children
                                // it follows the fraction, for example 0.25 at a quarter of the
                                // way.
                                container.childCount > 1 -> it.animatedFraction
                                else -> 1f
                            }
                            animationIn.update(addScreenView, delta)
                        }

                        if (removedScreenView != null) {
                            animationOut.update(removedScreenView, it.animatedFraction)
                        }
                    }
                    NavigationKey.Back, NavigationKey.BackToMark -> {
                        val addScreenView = addScreen?.view?.root
                        val removedScreenView = removeScreen?.view?.root

                        if (addScreenView != null) {
                            // Progress is inverted here: at fraction 0.25 both views get 0.75, and
                            // both reach 0 when the animation ends.
                            animationOut.update(addScreenView, 1 - it.animatedFraction)
                        }

                        if (removedScreenView != null) {
                            animationIn.update(removedScreenView, 1 - it.animatedFraction)
                        }
                    }
                    else -> {}
                }
            }
            // The listener receives the key, both screens, the container and this manager, so it
            // can react to the animator's lifecycle events.
            addListener(
                ViewChangeAnimatorListener(
                    key = key,
                    addScreen = addScreen,
                    removeScreen = removeScreen,
                    container = container,
                    manager = this@AnimatedContainerManager
                )
            )
        }

        valueAnimator = animator
        valueAnimator?.start()
    }
}
