package com.elberex.learningprograms.services

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService.AnalyticData

/** [data] (none: empty) with [pairs] added; a pair with a null value is left out. */
fun with(data: AnalyticData?, vararg pairs: Pair<String, Any?>): AnalyticData =
    AnalyticData(data?.data.orEmpty() + pairs.mapNotNull { (key, value) -> value?.let { key to it } })
