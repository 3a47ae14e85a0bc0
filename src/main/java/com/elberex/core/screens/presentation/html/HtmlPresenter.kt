/*
 * Decides which url an HTML package opens from and reports its first load. In viewCreated it shows
 * progress and, for status "download", asks the interactor on the IO dispatcher for a local copy.
 * It then opens the result in the view, or goes back when there is none. Its own MainScope is
 * cancelled in destroy.
 */
package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.presentation.PresentationPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Opens the HTML package: the downloaded copy when it was downloaded, else the online one. */
class HtmlPresenter : PresentationPresenter<HtmlPresenter, HtmlAndroidView, HtmlInteractor, HtmlArguments>() {

    /**
     * Owned by this presenter and cancelled in destroy, so a pending lookup never reaches a
     * destroyed view.
     */
    private val scope = MainScope()

    /**
     * Set on the first finished page, so arguments.onLoaded runs once however often the WebView
     * finishes pages.
     */
    private var loaded = false

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            view.fadeInProgress()
            // For any other status, including null, the online url is opened as given.
            val url = if (arguments.status == "download") {
                withContext(Dispatchers.IO) { interactor.getContentUri(arguments.url) }
            } else {
                arguments.url
            }
            view.fadeOutProgress()
            // A null url (an empty arguments.url) leaves nothing to show, so the screen closes.
            if (url != null) view.openUrl(url) else back()
        }
    }

    fun onPageLoaded() {
        // Reloads and in-package navigation also end in onPageFinished; only the first counts.
        if (loaded) return
        loaded = true
        arguments.onLoaded()
    }

    override fun destroy() {
        super.destroy()
        // Cancelled after super.destroy, which stops a running viewCreated job.
        scope.cancel()
    }
}
