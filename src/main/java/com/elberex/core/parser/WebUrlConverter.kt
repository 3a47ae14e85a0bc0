/*
 * Declares one conversion: a web link plus the current ApplicationState in, an in-app Url out.
 */
package com.elberex.core.parser

/**
 * Turns a web link of the platform into the in-app link of the module and screens it names.
 */
interface WebUrlConverter {
    fun convert(deeplink: String, state: ApplicationState): Url
}
