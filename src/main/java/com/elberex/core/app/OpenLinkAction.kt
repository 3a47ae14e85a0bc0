/*
 * Decides where a link opens: it converts platform web urls first, then sends in-app urls to the
 * module manager and everything else to the link handler.
 */
package com.elberex.core.app

import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.services.links.LinkHandler
import com.elberex.modules.ModuleManager
import javax.inject.Inject

/**
 * Opens a link where it belongs: an in-app link in its module; a link of the platform's web
 * address in the module it converts to, or outside the app when the app has no screen for it;
 * any other link outside the app (LinkHandler).
 */
class OpenLinkAction @Inject constructor(
    private val moduleManager: ModuleManager,
    private val webUrlConverter: WebUrlConverter,
    private val linkHandler: LinkHandler,
    private val inAppUrl: WebUrlDeeplinkProvider,
    private val webUrlRegExp: WebUrlRegExpDeeplinkProvider,
) {
    fun open(url: String) {
        // Only urls matching the web pattern are converted; any other url is checked as it is.
        val target = if (webUrlRegExp.get().matches(url)) {
            // RUNNING_APP tells the converter that the app is already open.
            webUrlConverter.convert(url, ApplicationState.RUNNING_APP).stringUrl
        } else {
            url
        }
        // The fallback gets the original url, not the converted one. A web link whose conversion
        // gives no in-app prefix therefore opens outside the app unchanged.
        if (target.startsWith(inAppUrl.get())) moduleManager.forward(target) else linkHandler.handle(url)
    }
}
