package com.elberex.info.screens.pdf

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** An info material's PDF, downloaded and shown in the PDF view. */
class InfoPdfScreen @Inject constructor(
    presenter: InfoPdfPresenter,
    view: InfoPdfView,
    interactor: InfoPdfInteractor
) : Screen<InfoAndroidRouter, InfoPdfPresenter, InfoPdfView, InfoPdfInteractor, InfoPdfArguments>(presenter, view, interactor)
