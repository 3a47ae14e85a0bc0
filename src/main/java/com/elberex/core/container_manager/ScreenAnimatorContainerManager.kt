/*
 * Hands each navigation change to ScreenAnimator implementations instead of driving one shared
 * animator. For each screen whose view is present, that view is used as the animator if it
 * implements ScreenAnimator; otherwise the injected default is used. Forward-style keys call
 * animateEnter and animateOut, while back-style keys call animatePopOut and then animatePopEnter.
 * One listener instance is passed to both calls, so it can receive events from two animations.
 */
package com.elberex.core.container_manager

import android.view.ViewGroup
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.container_manager.ContainerManager
import com.elberex.screens.types.base.presenter.Presenter

class ScreenAnimatorContainerManager(
    private val defaultAnimator: ScreenAnimator
) : ContainerManager {

    override fun applyViewChanges(
        key: NavigationKey,
        container: ViewGroup,
        addScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
        removeScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?
    ) {

        // The listener is created for every key, but other keys never pass it to an animator.
        val listener = ScreenAnimatorListener(key, addScreen, removeScreen, container)

        when (key) {
            NavigationKey.NewRoot,
            NavigationKey.Replace,
            NavigationKey.Forward -> {
                addScreen?.view?.also {
                    // A view class can implement ScreenAnimator to supply its own transition for
                    // that screen.
                    val screenAnimator = it as? ScreenAnimator ?: defaultAnimator
                    screenAnimator.animateEnter(it.root, listener)
                }
                removeScreen?.view?.let {
                    val screenAnimator = it as? ScreenAnimator ?: defaultAnimator
                    screenAnimator.animateOut(it.root, listener)
                }
            }
            NavigationKey.Back,
            NavigationKey.BackToMark -> {
                removeScreen?.view?.also {
                    val screenAnimator = it as? ScreenAnimator ?: defaultAnimator
                    screenAnimator.animatePopOut(it.root, listener)
                }
                addScreen?.view?.also {
                    val screenAnimator = it as? ScreenAnimator ?: defaultAnimator
                    screenAnimator.animatePopEnter(it.root, listener)
                }
            }
            else -> {}
        }
    }
}
