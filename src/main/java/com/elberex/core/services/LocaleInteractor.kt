package com.elberex.core.services

import android.content.Context
import com.elberex.core.app.LocaleManager
import com.elberex.core.services.configuration.ConfigurationManager
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's languages. The interface language is [LocaleManager]'s; the content language is the
 * one the user chose among the company's content languages (stored on the device), else the
 * company's default one. Both lists come from the company configuration.
 */
@Singleton
class LocaleInteractor @Inject constructor(
    private val context: Context,
    private val configurationManager: ConfigurationManager,
    private val localeManager: LocaleManager
) {
    private val preferences get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private val languageSettings get() = configurationManager.configuration.languageSettings

    /** Whether the user has chosen a content language. */
    fun isContentLocaleExists(): Boolean = preferences.getString(KEY_CONTENT, null) != null

    fun getContentLocales(): List<Locale> =
        languageSettings?.contentLanguageList.orEmpty().map(Locale::forLanguageTag)

    fun getContentLanguage(): Locale =
        (preferences.getString(KEY_CONTENT, null) ?: languageSettings?.contentLanguage)
            ?.let(Locale::forLanguageTag) ?: Locale.US

    fun setContentLocale(locale: Locale) {
        preferences.edit().putString(KEY_CONTENT, locale.toLanguageTag()).apply()
    }

    fun getInterfaceLanguage(): Locale = localeManager.locale

    fun getInterfaceLocaleList(): List<Locale> =
        languageSettings?.interfaceLanguageList.orEmpty().map(Locale::forLanguageTag)

    fun setInterfaceLocale(locale: Locale) {
        localeManager.locale = locale
    }

    private companion object {
        const val PREFERENCES = "content_locale"
        const val KEY_CONTENT = "content_language"
    }
}
