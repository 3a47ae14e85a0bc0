package com.elberex.authorization.services

/**
 * Tells the address an OAuth2 provider redirects to when its login is done, and reads the result
 * from it.
 */
interface WebUrlHandler {
    /** True for the redirect that ends the login. */
    fun checkDomain(url: String): Boolean

    /** The redirect's query parameters. */
    fun getQueryParams(url: String): Map<String, Any>

    /** The address to open for the provider's page [uri]; null opens it as it is. */
    fun getContentUri(uri: String): String?
}
