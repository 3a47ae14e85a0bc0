package com.elberex.core.services

/** Told how the request of a page ended. */
interface OnLoadPageFinishCallback {
    /** The page came; [isLastPage]: there are no pages after it. */
    fun onLoadPageFinished(isLastPage: Boolean)

    /** The page did not come; it is asked for again on the next scroll down. */
    fun onLoadPageError()
}
