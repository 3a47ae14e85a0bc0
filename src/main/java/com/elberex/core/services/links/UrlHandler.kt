package com.elberex.core.services.links

/**
 * Handles the links the app is opened with.
 */
interface UrlHandler
