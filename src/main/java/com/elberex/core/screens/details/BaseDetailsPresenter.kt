/*
 * One flag, isDataLoaded, is shared by showed, needReload and onDataLoaded, so a screen shown
 * again after loading does not load again. Subclasses decide where the data comes from. They must
 * call onReceiveSuccess once the request started by receiveData completes, or the placeholder
 * stays up.
 */
package com.elberex.core.screens.details

import com.elberex.screens.types.base.presenter.Presenter

/**
 * The presenter of a details screen. Each time the screen is shown without its data, it runs
 * [reloadData]: data at hand ([loadData] true) is shown at once ([onDataLoaded]); otherwise it
 * is asked for ([receiveData]), which ends in [onReceiveSuccess]. The view's placeholder covers
 * the content from creation, and again after [needReload], until the data is shown.
 */
abstract class BaseDetailsPresenter<ROUTER, VIEW : BaseDetailsView<*>, INTERACTOR, ARGUMENTS> :
    Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>() {

    private var isDataLoaded = false

    /** Whether the data to show is at hand. */
    abstract fun loadData(): Boolean

    /** Asks for the data; calls [onReceiveSuccess] once it has come. */
    abstract fun receiveData()

    override fun viewCreated() {
        super.viewCreated()
        view.showPlaceHolder()
    }

    override fun showed() {
        super.showed()
        // isDataLoaded is only set by onDataLoaded, so until data is shown every showing calls
        // reloadData again.
        if (!isDataLoaded) reloadData()
    }

    open fun reloadData() {
        if (loadData()) onDataLoaded() else receiveData()
    }

    /** The data shown is out of date: the placeholder covers it until it is loaded again. */
    open fun needReload() {
        // needReload does not start a load itself; the next showed, or a direct call to
        // reloadData, does.
        isDataLoaded = false
        view.showPlaceHolder()
    }

    open fun onDataLoaded() {
        isDataLoaded = true
        view.hidePlaceHolder()
        view.removePlaceHolder()
    }

    fun onReceiveSuccess() {
        onDataLoaded()
    }
}
