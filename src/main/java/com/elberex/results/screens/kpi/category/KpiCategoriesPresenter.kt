/*
 * Drives the KPI tab. It loads the points as soon as the view is created and again on each pull,
 * and shows either the loaded map or an empty one.
 */
package com.elberex.results.screens.kpi.category

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

/** Loads the KPI list when the tab is created and on each pull. */
class KpiCategoriesPresenter @Inject constructor() :
    ListPresenter<ResultsAndroidRouter, KpiCategoriesView, KpiCategoriesInteractor, ScreenArguments>(), OnComponentClickListener {

    override fun viewCreated() {
        super.viewCreated()
        // The first load starts right after the view is created, without waiting for a pull.
        onRefresh()
    }

    override fun onRefresh() {
        runCoroutine<Map<ComponentData, List<ComponentData>>> {
            execute { interactor.getKpi() }
            onSuccess { view.show(it) }
            // A failure clears the list rather than leaving old points on screen, and no error
            // message is shown.
            onError { view.show(emptyMap()) }
        }
    }

    /**
     * Taps on KPI rows do nothing.
     */
    override fun onComponentClick(componentData: ComponentData, action: String?) = Unit
}
