/*
 * Builds a deep link from the configured web URL by adding path segments.
 */
package com.elberex.attestation.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.parser.Url

/**
 * Writes the in-app link of the attestation module, `evaluations/moduleId`, or of one of its
 * tests, `evaluations/moduleId/test/testId`.
 */
class AttestationFormatter {
    fun format(args: AttestationFormatterArguments): String =
        Url(BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()).apply {
            addPathSegments(AttestationUrlConverter.TYPE, args.moduleId.toString())
            // For example, module 7 with test 12 gives the base URL plus evaluations/7/test/12,
            // and without a test it stops at evaluations/7.
            args.testId?.let { addPathSegments(AttestationUrlConverter.SEGMENT_TEST, it.toString()) }
        }.stringUrl
}
