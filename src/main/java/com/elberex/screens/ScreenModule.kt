/*
 * Base of a screen module. It holds the module's router and arguments, starts by handing the
 * arguments to the router, and builds screens from the app assembly bound to itself.
 */
package com.elberex.screens

import com.elberex.core.app.BaseApp
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.routing.RouterWrapper

/**
 * A unit of screens with its own router, opened with [arguments] by the [ModuleManager]. The
 * manager calls [beforeStart], [build] and [start] once; the activity that shows the module calls
 * [onResume], [onPause] and [onDestroy].
 */
abstract class ScreenModule<ROUTER : RouterWrapper, ARGUMENTS : ModuleArguments?> {
    /**
     * Must be set before start, which uses it.
     */
    lateinit var router: ROUTER
    var arguments: ARGUMENTS? = null

    abstract fun getId(): Int

    /** The configured module id ([getId]), as Kotlin callers read it. */
    @get:JvmName("id")
    val id: Int
        get() = getId()

    open fun beforeStart() {}

    open fun build() {}

    /** Opens the module's first screens. */
    open fun start(moduleManager: ModuleManager) {
        // The router picks the first screens from the arguments; null arguments are passed on
        // unchanged.
        router.handleArguments(arguments)
    }

    /** The activity that shows the module; null: the one that shows the module below it. */
    open fun getContainerActivityClass(): Class<out ContainerActivity>? = null

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {}

    /**
     * A screen of [screenClass] from the assembly, bound to this module and given [arguments].
     */
    fun <S : Screen<*, *, *, *, *>> assembleScreenUnsafe(screenClass: Class<S>, arguments: ScreenArguments? = null): S {
        // The instance comes from the assembly on each call; the bind and the arguments below
        // apply to that instance.
        val screen = BaseApp.getApplication().assembly.getInstance(screenClass)
        screen.bind(this)
        // The cast lets any ScreenArguments through, so the caller must pass the class the screen
        // expects.
        @Suppress("UNCHECKED_CAST")
        (screen as Screen<*, *, *, *, ScreenArguments?>).setArguments(arguments)
        return screen
    }
}
