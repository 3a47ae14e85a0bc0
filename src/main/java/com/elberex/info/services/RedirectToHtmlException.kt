package com.elberex.info.services

/** The category asked for is a page of its own (HTML), not a list of materials. */
class RedirectToHtmlException(message: String) : Exception(message)
