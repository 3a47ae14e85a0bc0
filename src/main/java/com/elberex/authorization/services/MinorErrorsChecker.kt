/*
 * Picks out web login page loads whose failure can be ignored, by the address's file ending with
 * any query dropped first.
 */
package com.elberex.authorization.services

/**
 * Tells the page errors of the OAuth2 web login that do not stop it: a missing icon or page
 * resource of the provider's site.
 */
object MinorErrorsChecker {
    private val minor = listOf("favicon.ico", ".png", ".jpg", ".svg", ".woff", ".ttf")

    /**
     * Example: "logo.png?v=2" is cut to "logo.png", which ends with ".png", so it gives false and
     * the failure counts as minor.
     */
    fun isNotMinorErrorUrl(url: String): Boolean = minor.none { url.substringBefore('?').endsWith(it) }
}
