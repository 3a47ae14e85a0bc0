/*
 * Builds profile links on top of the app's web link base.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.parser.Url

/**
 * Writes the in-app link of a profile page: `dashboard/moduleId/page`.
 */
class ProfileFormatter {
    /**
     * Fetches the WebUrlDeeplinkProvider's base from the app assembly on every call, then appends
     * three segments.
     */
    fun format(args: ProfileFormatterArguments): String =
        Url(BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()).apply {
            // For module 12 and INFO this appends dashboard/12/info.
            addPathSegments(ProfileUrlConverter.TYPE, args.moduleId.toString(), args.page.segment)
        }.stringUrl
}
