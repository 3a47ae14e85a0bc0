/*
 * Reads the link root from string resources through the application on every call, so callers need
 * no Context of their own.
 */
package com.elberex.core.di

import com.elberex.core.R
import com.elberex.core.app.BaseApp

/**
 * The root of the app's in-app links (`config_deeplink_url`), which the deep-link converters and
 * formatters extend with a module's type, its id and the module's own path. It differs from the
 * web address, so an in-app link is never taken for a web link.
 */
class WebUrlDeeplinkProvider {
    fun get(): String = BaseApp.getApplication().getString(R.string.config_deeplink_url)
}
