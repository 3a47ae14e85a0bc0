/*
 * Groups the path segment names, query parameter keys and enum choices for the results tab and
 * filter parts of web URLs, on top of BaseWebUrlConsts.
 */
package com.elberex.results.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts: BaseWebUrlConsts() {
    const val SEGMENT_LEARNING = "learning"
    const val SEGMENT_CERTIFICATES = "certificates"
    const val SEGMENT_KPI = "kpi"

    enum class Tab {
        LEARNING,
        CERTIFICATES,
        KPI
    }

    const val QUERY_FILTER = "filter"
    const val QUERY_FILTER_MODULE_ID = "filter_module_id"

    enum class Filter {
        None,
        Test,
        Survey,
        Events,
        LearningItems;
    }
}
