package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Shows an HTML package ([HtmlArguments]) in a WebView. */
class HtmlScreen @Inject constructor(
    presenter: HtmlPresenter,
    view: HtmlAndroidView,
    interactor: HtmlInteractor
) : Screen<BaseRouter, HtmlPresenter, HtmlAndroidView, HtmlInteractor, HtmlArguments>(presenter, view, interactor)
