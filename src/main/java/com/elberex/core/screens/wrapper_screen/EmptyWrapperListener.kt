package com.elberex.core.screens.wrapper_screen

/**
 * The screen that hosts a child screen: told when the child has nothing to show, and given the
 * title the child wants shown.
 */
interface EmptyWrapperListener {
    fun onEmpty()

    fun setTitle(title: String?)
}
