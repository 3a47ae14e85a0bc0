package com.elberex.core.experemental.navigation

import com.elberex.common_utils.navigation.Navigation
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

/**
 * Navigation to a screen given by its class, within the current module.
 */
abstract class ScreenNavigation : Navigation() {
    /** Opens a screen of [screen] over the current one, with [arguments]. */
    class Forward(
        val screen: Class<out Screen<*, *, *, *, *>>,
        val arguments: ScreenArguments? = null
    ) : ScreenNavigation()
}
