/*
 * Loads the report pages off the main thread, builds one ReportPageScreen for each page through
 * the screen's module and hands the screens to the view. The load runs in the presenter's own Main
 * scope, which destroy cancels.
 */
package com.elberex.myteam.screens.report_progress_learning

import com.elberex.core.services.Notifier
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.screens.Screen
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the report and shows a page screen ([ReportPageScreen]) for each of its pages. */
class ReportProgressLearningPresenter @Inject constructor() :
    Presenter<MyTeamAndroidRouter, ReportProgressLearningAndroidView, ReportProgressLearningInteractor, ReportProgressLearningArguments>(),
    CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    fun getReportList() {
        launch {
            try {
                val pages = withContext(Dispatchers.IO) { interactor.getPages(arguments?.managerId) }
                val module = screen.module
                view.setScreens(pages.map { page ->
                    module.assembleScreenUnsafe(ReportPageScreen::class.java, ReportPageArguments(page)) as Screen<*, *, *, *, *>
                })
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled load ends without showing the error
                // notice.
                throw e
            } catch (e: Exception) {
                // Any other failure leaves the view's screens as they were and shows a long
                // connection notice.
                Notifier.notify(view.root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
            }
        }
    }

    override fun destroy() {
        cancel()
        super.destroy()
    }
}
