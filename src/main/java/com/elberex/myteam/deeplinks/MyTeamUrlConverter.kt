/*
 * Registers the converter for the "team" app type; convert ignores the url and state and always
 * returns null.
 */
package com.elberex.myteam.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The my team module (app type "team"): its links open the module's root.
 */
class MyTeamUrlConverter : UrlConverter("team") {
    override fun convert(url: Url, state: ApplicationState): Url? = null
}
