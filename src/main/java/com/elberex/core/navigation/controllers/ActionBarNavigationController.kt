/*
 * Shows or hides the activity's action bar to match navigation. After each navigation, and
 * whenever the state is reapplied, it reads the current screen's ScreenOptions annotation and
 * toggles the support action bar.
 */
package com.elberex.core.navigation.controllers

import androidx.appcompat.app.AppCompatActivity
import com.elberex.router.NavigationController
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationState
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions

/**
 * Applies the current screen's [ScreenOptions] to the activity's action bar after each navigation:
 * hidden for a screen that brings its own toolbar, shown otherwise.
 */
class ActionBarNavigationController(private val activity: AppCompatActivity) :
    NavigationController<Screen<*, *, *, *, *>> {

    override fun handle(
        key: NavigationKey,
        state: NavigationState<Screen<*, *, *, *, *>>,
        navigation: Navigation<Screen<*, *, *, *, *>>
    ) {
        // The navigation itself is ignored; only the resulting state decides.
        reapplyToCurrentState(state)
    }

    override fun reapplyToCurrentState(state: NavigationState<Screen<*, *, *, *, *>>) {
        // When there is no current screen or no support action bar, nothing changes.
        val screen = state.currentNode?.data?.item ?: return
        val actionBar = activity.supportActionBar ?: return
        // the options of the screen's class, else of the nearest class it extends that has them
        val options = generateSequence<Class<*>>(screen.javaClass) { it.superclass }
            .firstNotNullOfOrNull { it.getAnnotation(ScreenOptions::class.java) }
        // Only an explicit DISABLED hides the bar. A missing annotation or any other value shows
        // it.
        if (options?.hasActionBar == OptionValue.DISABLED) {
            actionBar.hide()
        } else {
            actionBar.show()
        }
    }
}
