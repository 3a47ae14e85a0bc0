package com.elberex.core.parser

/**
 * Query keys every module's in-app links share; each module's WebUrlConsts object adds its own
 * segments to these.
 */
open class BaseWebUrlConsts {
    /** The link opens the module's root: a running app drops the screens above it. */
    val QUERY_CLEAR_STACK = "clear_stack"

    /** The link opens one screen of the module on top of what a running app shows. */
    val QUERY_IS_SINGLE_SCREEN = "single_screen"
}
