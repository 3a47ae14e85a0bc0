/*
 * Passes the given Locale unchanged to LocaleInteractor.setContentLocale; the use case adds no
 * checks of its own.
 */
package com.elberex.core.features.locale.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.LocaleInteractor

import java.util.Locale

class SetContentLocaleUseCase(
    val repository: LocaleInteractor
) : UseCase<Locale, Unit>() {

    override suspend fun execute(args: Locale) {
        repository.setContentLocale(locale = args)
    }
}
