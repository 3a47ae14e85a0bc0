package com.elberex.core.services.analytics

/** A copy of these attributes with [values] added (a name already present takes the new value). */
fun AnalyticData.with(vararg values: Pair<String, String>): AnalyticData = AnalyticData(this + values)
