/*
 * Turns a short evaluations link into the full link of a test inside the configured module.
 */
package com.elberex.attestation.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The attestation module (app type "evaluations"): "evaluations/{testId}" opens that test.
 */
class AttestationUrlConverter : UrlConverter(TYPE) {
    companion object {
        const val TYPE = "evaluations"
        const val SEGMENT_TEST = "test"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        // Only a path of exactly "evaluations" followed by a number matches, and any other path is
        // not handled.
        if (!url.like("/$TYPE/{int}")) return null
        // If no module of this type is configured, the link cannot be converted.
        val moduleId = supportConfiguration?.id ?: return null
        // For example, /evaluations/12 with module 7 gives the web URL plus evaluations/7/test/12.
        return Url(webUrl).apply { addPathSegments(type, moduleId.toString(), SEGMENT_TEST, url.pathSegments[1]) }
    }
}
