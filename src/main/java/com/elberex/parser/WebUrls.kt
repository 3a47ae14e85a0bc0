package com.elberex.parser

import com.elberex.core.COMPANY_ID_TEMPLATE
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.parser.Url

/**
 * The web address of a company on the platform, with the company id as a template segment
 * (see convertTemplateUrlCompanyId).
 */
fun createWebUrl(): String = with(BaseApp.getApplication()) {
    "${getString(R.string.config_web_scheme)}://${getString(R.string.config_web_host_name)}/$COMPANY_ID_TEMPLATE"
}

/** Matches the platform's web links (see [WebUrlRegExpDeeplinkProvider]). */
fun createWebUrlRegExp(): Regex =
    BaseApp.getApplication().assembly.getInstance(WebUrlRegExpDeeplinkProvider::class.java).get()

/** The web link of the current company's page at [segments], as shared with other people. */
fun createCompanyWebUrl(vararg segments: String): String =
    Url(createWebUrl()).apply { addPathSegments(*segments) }
        .convertTemplateUrlCompanyId(BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get())
        .stringUrl
