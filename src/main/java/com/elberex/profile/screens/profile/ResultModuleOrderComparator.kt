/*
 * Orders results ascending by their module's configured order, looked up by moduleId through the
 * interactor's configuration manager on each comparison; unconfigured modules yield null and sort
 * first.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.view.results_widget.ResultData
import java.util.Comparator
import kotlin.comparisons.compareValues

class ResultModuleOrderComparator(private val interactor: ProfileMainInteractor) : Comparator<ResultData> {
    override fun compare(o1: ResultData, o2: ResultData): Int {
        return compareValues(
            interactor.configurationManager.getModuleConfiguration(o1.moduleId)?.order,
            interactor.configurationManager.getModuleConfiguration(o2.moduleId)?.order
        )
    }
}
