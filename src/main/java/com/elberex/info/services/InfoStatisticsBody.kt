package com.elberex.info.services

import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialViewDate

/** The views and "new" clears of info materials to report. */
class InfoStatisticsBody(val views: List<InfoMaterialViewDate>, val isNew: List<InfoMaterialIsNew>)
