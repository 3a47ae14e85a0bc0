package com.elberex.common_utils.navigation

/**
 * A navigation request that a screen or view model hands to its router
 * (see com.elberex.core.screens.BaseRouter.navigate).
 */
abstract class Navigation {
    /** Closes the current screen, or goes back to the screen marked [mark] when it is given. */
    class Back(val mark: String? = null) : Navigation()

    /** Opens a link. */
    class Url(val url: String) : Navigation()
}
