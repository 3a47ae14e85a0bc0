package com.elberex.screens

import com.elberex.modules.ModuleArguments
import com.elberex.screens.routing.RouterWrapper

/**
 * A unit of screens with its own router, opened with [arguments].
 */
abstract class ScreenModule<ROUTER : RouterWrapper, ARGUMENTS : ModuleArguments?> {
    lateinit var router: ROUTER
    var arguments: ARGUMENTS? = null

    abstract fun getId(): Int
}
