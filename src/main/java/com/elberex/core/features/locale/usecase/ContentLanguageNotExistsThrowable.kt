/*
 * Signals that no content locale is stored and carries the candidate locales.
 */
package com.elberex.core.features.locale.usecase

import java.util.Locale

class ContentLanguageNotExistsThrowable(
    val locales: List<Locale>
) : Throwable()
