/*
 * Resolves the content locale: a stored choice comes first, then a sole available locale;
 * otherwise it throws with the candidates.
 */
package com.elberex.core.features.locale.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.LocaleInteractor

import java.util.Locale

class GetContentLocaleUseCase(
    val repository: LocaleInteractor
) : UseCase<Unit, Locale>() {

    override suspend fun execute(args: Unit): Locale {

        return if (!repository.isContentLocaleExists()) {
            val locales = repository.getContentLocales()

            // A single candidate is returned without being stored. Zero or several candidates
            // throw, and the carried list may be empty.
            if (locales.size == 1) {
                locales.first()
            } else {
                throw ContentLanguageNotExistsThrowable(locales = locales)
            }
        } else {
            repository.getContentLanguage()
        }
    }
}
