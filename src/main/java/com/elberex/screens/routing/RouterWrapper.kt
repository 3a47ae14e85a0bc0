/*
 * Wraps a Router of screens. Calls that name a screen class are turned into screens by the owning
 * module's assembleScreenUnsafe and passed to the router's forward, replace or setNewRoot. Back,
 * marks and post-navigation controllers pass straight through to the router.
 */
package com.elberex.screens.routing

import com.elberex.modules.ModuleArguments
import com.elberex.router.NavigationController
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule

/**
 * A module's navigation: the router of its screens and the module it belongs to. Screens are
 * opened by class; the module assembles them.
 */
open class RouterWrapper(val router: Router<Screen<*, *, *, *, *>>) {
    /**
     * Must be set before forward, replace or setRoot, which read it; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var module: ScreenModule<*, *>

    /**
     * Null when the router has no current item.
     */
    val currentScreen: Screen<*, *, *, *, *>? get() = router.currentItem

    /** Opens the module's first screens from the arguments it was opened with. */
    open fun handleArguments(arguments: ModuleArguments?) {}

    /** Closes the current screen; false when it is the module's first. */
    open fun back(): Boolean = router.back()

    open fun back(mark: String): Boolean = router.back(mark)

    fun forward(screenClass: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null) {
        // The screen is assembled before the router is called, so a failed assembly leaves the
        // router unchanged.
        router.forward(module.assembleScreenUnsafe(screenClass, arguments))
    }

    fun replace(screenClass: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null) {
        router.replace(module.assembleScreenUnsafe(screenClass, arguments))
    }

    fun setRoot(screenClass: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null) {
        router.setNewRoot(module.assembleScreenUnsafe(screenClass, arguments))
    }

    fun addMarkToCurrentScreen(mark: String) {
        router.addMark(mark)
    }

    fun addRouterPostNavigationController(controller: NavigationController<Screen<*, *, *, *, *>>) {
        router.addPostPreparingController(controller)
    }

    /** The state to keep when the module is saved; null keeps nothing. */
    open fun createState(): ScreenRouterState? = null
}
