/*
 * Switches the interface language. An unchanged choice ends in CancellationException. Otherwise
 * the new locale is stored, configuration is fetched for the current company id, modules are
 * fetched, and an analytics event is sent, in that order.
 */
package com.elberex.profile.screens.profile_settings.locale

import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.common.features.configuration.configuration_api.usecase.GetModulesUseCase
import com.elberex.core.services.LocaleInteractor
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.profile.ProfileAnalyticService
import java.util.concurrent.CancellationException

class ChangeInterfaceLocaleViewModel(
    private val localeRepository: LocaleInteractor,
    private val getCompanyIdUseCase: GetCompanyIdUseCase,
    private val getConfigurationUseCase: GetConfigurationUseCase,
    private val getModulesUseCase: GetModulesUseCase,
    private val analyticService: ProfileAnalyticService
) : ChangeLocaleViewModel() {

    /**
     * Each index is the locale's position in the list that the interactor returns.
     */
    override suspend fun getLocales(): List<LocaleItem> {
        return localeRepository.getInterfaceLocaleList().mapIndexed { index, locale -> LocaleItem(index, locale) }
    }

    override suspend fun setLocale(item: LocaleItem) {
        if (localeRepository.getInterfaceLanguage() == item.locale) {
            throw CancellationException()
        } else {
            localeRepository.setInterfaceLocale(item.locale)
            // These requests come after the locale is stored, so configuration and modules are
            // fetched with the new interface locale already set.
            getCompanyIdUseCase.execute(null).let { companyIdModel ->
                getConfigurationUseCase.execute(companyIdModel.id)
            }
            getModulesUseCase.execute(Unit)
            analyticService.sendSettingsChangeLanguageInterfaceEvent()
        }
    }
}
