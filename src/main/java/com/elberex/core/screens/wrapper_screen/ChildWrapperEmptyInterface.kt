package com.elberex.core.screens.wrapper_screen

/**
 * A child screen's presenter that reports to its host ([listener]) that it is empty and which
 * title to show; without a host nothing is reported.
 */
interface ChildWrapperEmptyInterface {
    var listener: EmptyWrapperListener?

    fun onEmpty() {
        listener?.onEmpty()
    }

    fun setTitle(title: String?) {
        listener?.setTitle(title)
    }
}
