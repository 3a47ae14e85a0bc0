package com.elberex.screens.routing

import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule

/**
 * A module's navigation: the router of its screens and the module it belongs to.
 */
open class RouterWrapper(val router: Router<Screen<*, *, *, *, *>>) {
    lateinit var module: ScreenModule<*, *>

    /** Closes the current screen; false when it is the module's first. */
    open fun back(): Boolean = router.back()
}
