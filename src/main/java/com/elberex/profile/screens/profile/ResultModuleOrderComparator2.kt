/*
 * Sorts ResultData ascending by the configured order of each item's module, fetched from the
 * interactor's configuration manager per comparison; modules without configuration compare as
 * null, ahead of configured ones.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.view.results_widget.ResultData
import java.util.Comparator
import kotlin.comparisons.compareValues

class ResultModuleOrderComparator2(private val interactor: ProfileMainInteractor) : java.util.Comparator<ResultData> {
    override fun compare(o1: ResultData, o2: ResultData): Int {
        return compareValues(
            interactor.configurationManager.getModuleConfiguration(o1.moduleId)?.order,
            interactor.configurationManager.getModuleConfiguration(o2.moduleId)?.order
        )
    }
}
