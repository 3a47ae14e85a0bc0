/*
 * Loads the PDF in viewCreated through runCoroutine: the progress shows, the file comes from the
 * interactor's local copy or from a download, and on success the view shows it and the arguments'
 * onOpened callback runs. Any failure, whether in loading or in the PDF view's rendering, goes
 * through onPdfError.
 */
package com.elberex.info.screens.pdf

import com.elberex.core.providers.SharePdfProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import java.io.File
import javax.inject.Inject

/**
 * Shows the PDF, downloaded unless a copy is kept; a failure tells the user and closes the screen.
 * It is shared when the material's settings allow it, else the company's.
 */
class InfoPdfPresenter @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val sharePdfProvider: SharePdfProvider
) : Presenter<InfoAndroidRouter, InfoPdfView, InfoPdfInteractor, InfoPdfArguments>() {

    /**
     * Computed on every read: a material's own sharing setting wins, and only when it has none
     * does the configuration's flag decide.
     */
    val isShareAllowed: Boolean
        get() = arguments.settings?.allowPdfSharing ?: configurationManager.configuration.isAllowPdfShare()

    override fun viewCreated() {
        super.viewCreated()
        runCoroutine<File> {
            onStart { view.fadeInProgress() }
            // A file that exists is shown with no network call; otherwise it is downloaded and
            // kept for the next time.
            execute { interactor.localFile(arguments.url).takeIf { it.exists() } ?: interactor.download(arguments.url) }
            onSuccess {
                view.showPdf(it)
                // Runs only on success, so a failed load never calls it.
                arguments.onOpened()
            }
            onError { onPdfError() }
            onCompleted { view.fadeOutProgress() }
        }
    }

    fun onShareClick() {
        sharePdfProvider.sharePdf(arguments.title.orEmpty(), arguments.url)
    }

    /**
     * The view also calls this when rendering fails, so a broken file closes the screen just as a
     * failed download does.
     */
    fun onPdfError() {
        view.showErrorToast()
        router.back()
    }
}
