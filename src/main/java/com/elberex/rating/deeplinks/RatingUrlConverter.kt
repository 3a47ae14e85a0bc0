package com.elberex.rating.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The rating module (app type "achievements"): its links open the module's root.
 */
class RatingUrlConverter : UrlConverter("achievements") {
    override fun convert(url: Url, state: ApplicationState): Url? = null
}
