/*
 * Hosts a pager of progress-learning report screens and asks the presenter for the report list as
 * soon as the view is bound. It also lets a pull on any list page reload that data.
 */
package com.elberex.myteam.screens.report_progress_learning

import android.view.View
import com.elberex.core.screens.InfinityPagerView
import com.elberex.myteam.R
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.list.AndroidListView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class ReportProgressLearningAndroidView : InfinityPagerView<ReportProgressLearningPresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.screen_report_pager
    }

    override fun bindView(view: View) {
        // Base binding runs before the first load request is made.
        super.bindView(view)
        presenter.getReportList()
    }

    override fun getTitle(): String {
        return context.getString(R.string.myteam_reports_progress_title_text)
    }

    override fun setScreens(screens: List<Screen<*, *, *, *, *>>) {
        super.setScreens(screens)
        // Only screens whose view is an AndroidListView containing a swipe_layout get a listener.
        // A pull on any of them reloads the whole report list, not just that page.
        screens.forEach { screen ->
            (screen.view as? AndroidListView<*, *>)?.let {
                val refresher: SwipyRefreshLayout? = it.root.findViewById(com.elberex.core.R.id.swipe_layout)
                refresher?.setOnRefreshListener { presenter.getReportList() }
            }
        }
    }

    /**
     * Left empty so that no toolbar update is done for this screen.
     */
    override fun updateToolbar() {}
}
