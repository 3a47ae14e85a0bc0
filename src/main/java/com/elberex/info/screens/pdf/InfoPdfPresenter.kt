package com.elberex.info.screens.pdf

import com.elberex.core.services.repository.runCoroutine
import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import java.io.File
import javax.inject.Inject

/** Downloads and shows the PDF; a failure tells the user and closes the screen. */
class InfoPdfPresenter @Inject constructor() :
    Presenter<InfoAndroidRouter, InfoPdfView, InfoPdfInteractor, InfoPdfArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        runCoroutine<File> {
            onStart { view.fadeInProgress() }
            execute { interactor.download(arguments.url) }
            onSuccess {
                view.showPdf(it)
                arguments.onOpened()
            }
            onError { onPdfError() }
            onCompleted { view.fadeOutProgress() }
        }
    }

    fun onPdfError() {
        view.showErrorToast()
        router.back()
    }
}
