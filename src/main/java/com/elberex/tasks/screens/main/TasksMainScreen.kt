/*
 * Hosts a paged screen with a tasks tab and a history tab that is shown only when enabled, plus a
 * toolbar fed by the view model. onCreate adds and shows the tasks tab, lets that tab's screen
 * lock pager swiping, and starts two collectors. One collector writes the toolbar title and a
 * drawer icon with a "new" marker. The other adds or removes the history tab and passes the new
 * counts for both tab indices to isNewChanged. onResume asks the view model for fresh data, and
 * activity results go to the tasks tab's screen.
 */
package com.elberex.tasks.screens.main

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.android.screen.OnActivityResultListener
import com.elberex.tasks.R
import com.elberex.tasks.screens.history_tasks.HistoryTasksScreen
import com.elberex.tasks.screens.tasks.TasksScreen
import kotlinx.coroutines.launch

class TasksMainScreen : ElberexPagerScreen(), OnActivityResultListener {

    companion object {
        const val taskScreen = 0
        const val answerScreen = 1
    }

    private val viewModel: TasksMainViewModel by viewModels()

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)

        addTab(
            context.getString(R.string.tasks_available_subsection_title_text),
            TasksScreen::class.java
        )

        showTab(TasksScreen::class.java)
        val pager = root.findViewById<ViewPager2>(com.elberex.core.R.id.pager)
        // Lets the tasks tab block swiping between pages
        val lockScrollListener = object : LockScrollProvider.LockListener {
            override fun lock(isLocked: Boolean) {
                pager.isUserInputEnabled = !isLocked
            }
        }

        // Null if the tasks tab is missing or its screen is not a LockScrollProvider, in which
        // case no listener is set and swiping always stays enabled.
        val lockScrollProvider = adapter.getItem(TasksScreen::class.java)?.screen as? LockScrollProvider

        lockScrollProvider?.setScrollListener(lockScrollListener)

        getLifeCycleScope(this).launch {
            // Inflated once outside collect, so each emission changes the same view's marker
            // visibility and then renders it into a fresh image.
            val view = View.inflate(context, R.layout.view_menu, null)
            viewModel.toolbarState
                .collect { state ->
                    toolbar.title = state.title
                    toolbar.navigationIcon = view?.also {
                        val isNew = view.findViewById<ImageView>(R.id.is_new)
                        if (state.isNew) {
                            isNew.visible()
                        } else {
                            isNew.gone()
                        }
                    }?.let { ViewUtils.convertLayoutToImage(context, it) }
                    // The icon click opens the drawer only when the context is a
                    // ContainerActivity; otherwise it does nothing.
                    toolbar.setNavigationOnClickListener {
                        (context as? ContainerActivity)?.openDrawer()
                    }
                }
        }
        // Starts false, so a first emission with history disabled changes nothing, and the tab is
        // added or removed only when the flag flips.
        var historyEnabled = false
        getLifeCycleScope(this).launch {
            viewModel.getIsNewOnTabs(module.id)
                .collect {
                    if (historyEnabled != it.historyEnabled) {
                        historyEnabled = it.historyEnabled
                        if (it.historyEnabled) {
                            addTab(
                                context.getString(R.string.tasks_history_subsection_title_text),
                                HistoryTasksScreen::class.java
                            )
                        } else {
                            removeTab(HistoryTasksScreen::class.java)
                        }
                    }
                    isNewChanged(taskScreen, it.taskNewCount)
                    // The history tab's count goes to index 1.
                    isNewChanged(answerScreen, it.historyNewCount)
                }
        }
    }

    override fun onResume() {
        super.onResume()
        (arguments as? Arguments)?.let {
            // Both requests run on every resume, but only when the arguments are Arguments.
            viewModel.requestToolbar(it.moduleId)
            viewModel.requestTabsIsNew()
        }
    }

    /**
     * Only the tasks tab's screen receives results, and nothing happens if it is not an
     * OnActivityResultListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (adapter.getItem(TasksScreen::class.java)?.screen as? OnActivityResultListener)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    class Arguments(val moduleId: Int) : ScreenArguments
}
