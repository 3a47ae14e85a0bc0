/*
 * Carries KPI points and their maximum, both 0 by default, plus settings attached after
 * construction through setKpiSettings.
 */
package com.elberex.core.screens.kpi.dto

import com.elberex.core.data.common.KpiSettings
import com.elberex.core.view.results_widget.WidgetData

/** The "kpi" widget: the user's KPI [points] of [maxPoints], shown as the KPI module's settings say. */
class KpiInformation(val points: Int = 0, val maxPoints: Int = 0) : WidgetData {
    private var settings: KpiSettings? = null

    fun setKpiSettings(settings: KpiSettings?) {
        this.settings = settings
    }
}
