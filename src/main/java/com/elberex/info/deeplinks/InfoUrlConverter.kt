/*
 * Converts "/infos/{int}" app links into web addresses under the configured module id. For
 * example, "/infos/42" with module 7 becomes webUrl plus "infos/7/42". Any other url, or a missing
 * configuration, yields null.
 */
package com.elberex.info.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The info module (app type "infos"): "infos/{id}" opens that material.
 */
class InfoUrlConverter : UrlConverter("infos") {
    override fun convert(url: Url, state: ApplicationState): Url? {
        if (!url.like("/$type/{int}")) return null
        val moduleId = supportConfiguration?.id ?: return null
        return Url(webUrl).apply { addPathSegments(type, moduleId.toString(), url.pathSegments[1]) }
    }
}
