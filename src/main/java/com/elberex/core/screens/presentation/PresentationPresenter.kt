/*
 * Base logic shared by the HTML and SCORM presenters, binding a PresentationAndroidView, a
 * PresentationInteractor and PresentationArguments. Both reload paths call hideError on the view
 * and then reload, and subclasses may override either one.
 */
package com.elberex.core.screens.presentation

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The logic of a web presentation (an HTML or SCORM package shown in a WebView): reloading the
 * page from the menu or from the load-error view.
 */
abstract class PresentationPresenter<
    P : PresentationPresenter<P, V, I, A>,
    V : PresentationAndroidView<V, P>,
    I : PresentationInteractor,
    A : PresentationArguments> : Presenter<BaseRouter, V, I, A>() {

    /** The menu's "refresh": loads the page again. */
    open fun onRefreshClick() {
        // Hiding first means the error view stays down if the reload succeeds; a new main-frame
        // failure shows it again.
        view.hideError()
        // Reloads whatever page the WebView holds.
        view.reload()
    }

    /** "Try again" of the view shown when the page failed to load: loads it again. */
    open fun onRefreshClickSupport() {
        // Same steps as onRefreshClick, open to be changed separately.
        view.hideError()
        view.reload()
    }
}
