/*
 * Turns web profile-section links into the dashboard module's in-app link.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The profile module (app type "dashboard"): the web "profile" page opens the user's info page;
 * any other link of the module opens its root. It also takes the links no other converter takes.
 */
class ProfileUrlConverter : UrlConverter(TYPE) {
    companion object {
        const val TYPE = "dashboard"
        const val PROFILE_SECTION = "profile"
    }

    /**
     * Claims a link only when its section segment equals "profile" exactly.
     */
    override fun forType(segment: String?): Boolean = segment == PROFILE_SECTION

    override fun convert(url: Url, state: ApplicationState): Url? {
        // A link whose path isn't like /profile returns null, so nothing is converted.
        if (!url.like("/$PROFILE_SECTION")) return null
        // Without an id from supportConfiguration there is no module to address, so null as well.
        val moduleId = supportConfiguration?.id ?: return null
        // The result is webUrl/dashboard/<id>/info, the same shape ProfileFormatter writes.
        return Url(webUrl).apply { addPathSegments(type, moduleId.toString(), ProfilePage.INFO.segment) }
    }
}
