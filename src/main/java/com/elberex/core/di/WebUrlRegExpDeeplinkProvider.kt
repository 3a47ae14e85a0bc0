/*
 * Builds a new Regex on every call with scheme and host escaped, so a dot matches only a literal
 * dot.
 */
package com.elberex.core.di

import com.elberex.core.R
import com.elberex.core.app.BaseApp

/**
 * Matches the links to pages of the platform's web address (`config_web_scheme`://
 * `config_web_host_name`/...), which the app can open in place of the web page.
 */
class WebUrlRegExpDeeplinkProvider {
    /**
     * At least one path character other than /, ? or # must follow the slash after the host.
     */
    fun get(): Regex = with(BaseApp.getApplication()) {
        Regex(
            Regex.escape(getString(R.string.config_web_scheme)) + "://" +
                Regex.escape(getString(R.string.config_web_host_name)) + "/[^/?#].*"
        )
    }
}
