/*
 * Decides which page of a scrolled list to ask for next. request marks a load as running and hands
 * listener a callback. A finish moves loadedPage to the page asked for and records whether the
 * list has ended. An error only clears the running flag, so the next scroll asks for the same page
 * again.
 */
package com.elberex.core.services

/**
 * Page-by-page loading of a list as it is scrolled down: each [onScrollIsDown] asks [listener]
 * for the page after the last loaded one (the first is 1), unless a page is being loaded or the
 * last page has come. The page's end is reported back through this object.
 */
class ScrollDownPagination(private val listener: OnRequestPageListener) :
    OnDownScrollListener, OnLoadPageFinishCallback {

    private var loadedPage = 0
    private var requestedPage = 0
    private var isLoading = false
    private var generation = 0

    /** Whether the last page has come. */
    var isEndList = false
        private set

    override fun onScrollIsDown() {
        if (isLoading || isEndList) return
        // With pages 1 and 2 loaded, loadedPage is 2, so this asks for page 3.
        request(loadedPage + 1)
    }

    /** Asks for the last loaded page again (the first when none has come), even at the end of the list. */
    fun reloadPage() {
        request(loadedPage.coerceAtLeast(1))
    }

    /** Starts over: the next scroll down asks for the first page. */
    fun reset() {
        loadedPage = 0
        generation++
        isLoading = false
        isEndList = false
    }

    override fun onLoadPageFinished(isLastPage: Boolean) {
        isLoading = false
        loadedPage = requestedPage
        isEndList = isLastPage
    }

    override fun onLoadPageError() {
        isLoading = false
    }

    private fun request(page: Int) {
        isLoading = true
        requestedPage = page
        // Captured so that a callback arriving after reset, which bumps generation, is dropped and
        // cannot set loadedPage from an earlier request.
        val requestGeneration = generation
        listener.onLoadPage(page, object : OnLoadPageFinishCallback {
            override fun onLoadPageFinished(isLastPage: Boolean) {
                if (requestGeneration == generation) this@ScrollDownPagination.onLoadPageFinished(isLastPage)
            }

            override fun onLoadPageError() {
                if (requestGeneration == generation) this@ScrollDownPagination.onLoadPageError()
            }
        })
    }
}
