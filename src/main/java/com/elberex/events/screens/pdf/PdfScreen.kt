/*
 * Defines the PDF screen: back always passes through the presenter, which tidies up first.
 */
package com.elberex.events.screens.pdf

import com.elberex.events.EventsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** An event's PDF material, downloaded and shown; the download is deleted on back. */
class PdfScreen @Inject constructor(
    presenter: PdfPresenter,
    view: PdfAndroidView,
    interactor: PdfInteractor
) : Screen<EventsRouter, PdfPresenter, PdfAndroidView, PdfInteractor, PdfArguments>(presenter, view, interactor) {

    /**
     * The presenter is told on every back press, and the answer is always true.
     */
    override fun canGoBack(): Boolean {
        presenter.onBackPressed()
        return true
    }
}
