/*
 * Fetches the KPI list from the results API and passes it to the rating module's converter, which
 * builds a map of groups to their rows. A missing payload is converted as an empty list.
 */
package com.elberex.results.screens.kpi.category

import com.elberex.core.data.ComponentData
import com.elberex.rating.services.RatingKpiConverter
import com.elberex.results.services.ResultsApiService
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** Loads the user's KPI points from the server, grouped for the list. */
class KpiCategoriesInteractor @Inject constructor(private val api: ResultsApiService) : Interactor() {
    suspend fun getKpi(): Map<ComponentData, List<ComponentData>> =
        RatingKpiConverter().mapKpi(true, api.getKpi().success.orEmpty())
}
