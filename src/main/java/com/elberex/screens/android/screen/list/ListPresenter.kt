/*
 * Gives AndroidListView a refresh hook to call on a pull; the default does nothing.
 */
package com.elberex.screens.android.screen.list

import com.elberex.screens.types.base.presenter.Presenter

/** The presenter of an [AndroidListView]: reloads the list when the user pulls to refresh. */
abstract class ListPresenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS> : Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>() {
    open fun onRefresh() {}
}
