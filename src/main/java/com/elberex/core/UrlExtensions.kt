/*
 * Helpers for digit-only strings and for filling a link template's company id path segment.
 */
package com.elberex.core

import com.elberex.core.parser.Url

/** The path segment of a link template that stands for the company id. */
const val COMPANY_ID_TEMPLATE = "{company_id}"

/** Whether the text is a whole number written in digits only. */
fun String.isNumber(): Boolean = isNotEmpty() && all { it.isDigit() }

/**
 * Puts [companyId] in place of the link's company id template segments; -1 (a link that named no
 * company) drops them.
 */
fun Url.convertTemplateUrlCompanyId(companyId: Int): Url = apply {
    // A mutable list iterator lets remove and set edit pathSegments in place during the loop;
    // apply returns this same Url.
    val segments = pathSegments.listIterator()
    for (segment in segments) {
        if (segment != COMPANY_ID_TEMPLATE) continue
        // For example, segments a/{company_id}/b become a/12/b for 12, and a/b for -1 or any other
        // negative id.
        if (companyId < 0) segments.remove() else segments.set(companyId.toString())
    }
}
