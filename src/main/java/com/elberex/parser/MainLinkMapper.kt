/*
 * Rewrites incoming links onto the web scheme and host kept in the app's resources. The branding
 * domain is read from the configuration on every call, so a change to it applies at once.
 */
package com.elberex.parser

import android.net.Uri
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * Brings a link the platform sent (a push, a message) onto the platform's web address, where the
 * deep-link converters read it: a path without an address, or a link on the company's own
 * domain (its branding), gets the web scheme and host; any other link is left as it is.
 */
class MainLinkMapper {
    fun map(link: String): String {
        val app = BaseApp.getApplication()
        val uri = Uri.parse(link)
        val brandedDomain = app.assembly.getInstance(ConfigurationManager::class.java).configuration.branding?.domain
        // A link is returned unchanged only when it has a scheme and its host is not the branded
        // domain. For example, a bare path "/news/5" gets the web scheme and host put in front of
        // it, and so does a link on the branded host.
        if (uri.scheme != null && (brandedDomain == null || uri.encodedAuthority != brandedDomain)) return link
        // Only the scheme and authority change. The path, query and fragment are kept as they
        // were.
        return uri.buildUpon()
            .scheme(app.getString(R.string.config_web_scheme))
            .encodedAuthority(app.getString(R.string.config_web_host_name))
            .build()
            .toString()
    }
}
