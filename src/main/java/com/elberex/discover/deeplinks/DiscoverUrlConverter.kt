/*
 * Rewrites an app link of the form "/discovers/{int}" into a web url under the configured module's
 * id.
 */
package com.elberex.discover.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The discover module (app type "discovers"): "discovers/{id}" opens that material.
 */
class DiscoverUrlConverter : UrlConverter("discovers") {
    override fun convert(url: Url, state: ApplicationState): Url? {
        if (!url.like("/$type/{int}")) return null
        // Without a module configuration there is no conversion.
        val moduleId = supportConfiguration?.id ?: return null
        // "/discovers/42" with module 7 gives webUrl followed by the segments discovers/7/42.
        return Url(webUrl).apply { addPathSegments(type, moduleId.toString(), url.pathSegments[1]) }
    }
}
