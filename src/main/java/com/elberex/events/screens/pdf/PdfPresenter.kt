/*
 * Presenter for the PDF screen. When the view is created it settles whether sharing is allowed,
 * loads the PDF through the interactor, and hands the local file name to the view. Progress shows
 * while the file loads and is hidden when loading ends, when the viewer reports onLoad, or when
 * saving finishes. Any load error prints its trace, shows either an out-of-memory dialog or an
 * error toast, and then leaves the screen.
 */
package com.elberex.events.screens.pdf

import com.elberex.core.providers.SharePdfProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.events.EventsRouter
import com.elberex.events.services.EventsAnalyticService
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class PdfPresenter @Inject constructor(
        private val configurationManager: ConfigurationManager,
        private val sharePdfProvider: SharePdfProvider,
        private val analyticService: EventsAnalyticService,
        private val authStorage: AuthStorage
) : Presenter<EventsRouter, PdfAndroidView, PdfInteractor, PdfArguments>(), CoroutineScope {

    /**
     * Set in viewCreated; if onMenuPrepare runs before that, the menu items stay hidden.
     */
    private var allowPdfShare = false

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    override fun viewCreated() {
        // Per-screen settings win; the app configuration decides only when that lookup yields
        // null, so settings with allowPdfSharing false hide sharing even when the configuration
        // allows it.
        allowPdfShare = arguments.settings?.allowPdfSharing ?: configurationManager.configuration.isAllowPdfShare()

        // The subscription is tracked through addDisposable, and results are observed on the main
        // thread because every callback touches the view.
        addDisposable(interactor.loadPdfFile(arguments.pdf)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.fadeInProgress()
                }
                .doFinally {
                    view.fadeOutProgress()
                }
                .subscribe({ fileName ->
                    onMenuPrepare()
                    // Menu visibility is applied again now that the file is ready, and then the
                    // view renders it from the local path.
                    view.showPdf(fileName)
                }) { throwable ->
                    onPdfError(throwable)
                })
    }

    fun onLoad() {
        view.fadeOutProgress()
    }

    fun onPdfError(throwable: Throwable?) {
        // Also reached from the viewer's onError; a null throwable counts as an ordinary error and
        // gets the toast.
        throwable?.printStackTrace()
        if (throwable is OutOfMemoryError)
            view.showOutOfMemoryError()
        else
            view.showErrorToast()
        // The screen is left on every error, after its message is shown.
        router.back()
    }

    fun onBackPressed() {
        // A missing url passes an empty string to the interactor's delete.
        interactor.deletePdfFile(arguments.pdf.url ?: "")
    }

    fun onMenuPrepare() {
        if (allowPdfShare) {
            view.showShareMenuItem()
        } else {
            view.hideShareMenuItem()
        }
    }

    fun onShareClick() {
        // With a null url nothing happens, not even the analytics event.
        arguments.pdf.url?.let {
            analyticService.sendMaterialPdfShareEvent()
            sharePdfProvider.sharePdf(arguments.pdf.name, it)
        }
    }

    fun onDownloadClick() {
        // The callback hides progress on both success and failure.
        view.fadeInProgress()
        // A missing url passes an empty string; the file name comes from the arguments.
        interactor.saveToDirectory(arguments.pdf.url ?: "", arguments.pdf.fileName) { success ->
            view.fadeOutProgress()
            // A successful save shows the downloaded snackbar, while a failed save shows the same
            // error toast used for load failures.
            if (success) {
                view.showSaveToDirectorySuccessNotification()
            } else {
                view.showErrorToast()
            }
        }
    }
}
