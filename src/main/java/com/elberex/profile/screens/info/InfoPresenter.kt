/*
 * Loads the card's sections when the view is created and again on each pull-to-refresh. The
 * sections are fetched on IO and handed to the view on the main thread. The scope lives until
 * destroy().
 */
package com.elberex.profile.screens.info

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/** The user's card: its sections, loaded when the screen opens and on a pull. */
internal class InfoPresenter @Inject constructor() :
    ListPresenter<ProfileAndroidRouter, InfoView, InfoInteractor, ScreenArguments>() {

    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later refreshes still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun viewCreated() {
        super.viewCreated()
        // The first load goes through the same path as a pull.
        onRefresh()
    }

    override fun onRefresh() {
        scope.launch {
            // Each load replaces the whole list.
            view.setItems(withContext(Dispatchers.IO) { interactor.getWidgets() })
        }
    }

    override fun destroy() {
        super.destroy()
        // A load still running when the screen is destroyed is cancelled, so the view is not
        // updated afterwards.
        scope.cancel()
    }
}
