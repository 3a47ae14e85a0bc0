/*
 * Rewrites a generic results link into the module's own web link by adding the type, the
 * configured module id and the tab as path segments.
 */
package com.elberex.results.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The results module: "results/learning", "results/certificates" and "results/kpi" open that tab.
 */
class ResultsUrlConverter : UrlConverter(TYPE) {
    companion object {
        const val TYPE = "results"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        // The first tab whose path the link matches wins; any other results path yields null.
        val tab = listOf(WebUrlConsts.SEGMENT_LEARNING, WebUrlConsts.SEGMENT_CERTIFICATES, WebUrlConsts.SEGMENT_KPI)
            .firstOrNull { url.like("/$TYPE/$it") } ?: return null
        // Without a configured module id there is no link to build.
        val moduleId = supportConfiguration?.id ?: return null
        return Url(webUrl).apply { addPathSegments(type, moduleId.toString(), tab) }
    }
}
