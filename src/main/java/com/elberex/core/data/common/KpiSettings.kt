package com.elberex.core.data.common

/** The default settings of the "kpi" module. */
class KpiSettings(val showPoints: Int? = null)
