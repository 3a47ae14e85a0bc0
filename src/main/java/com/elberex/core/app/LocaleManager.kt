/*
 * Keeps the user's interface language in shared preferences and applies it to a context's
 * resources.
 */
package com.elberex.core.app

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The interface language: the one chosen in the app, else the system's.
 */
@Singleton
class LocaleManager @Inject constructor(private val context: Context) {
    /**
     * A getter, so the "locale" preference file is looked up on every read and never held in a
     * field.
     */
    private val preferences get() = context.getSharedPreferences("locale", Context.MODE_PRIVATE)

    /** Set: the language the user chose, kept as its language tag ("ru-RU"). */
    var locale: Locale
        get() = preferences.getString(KEY_LANGUAGE, null)?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
        set(value) = preferences.edit().putString(KEY_LANGUAGE, value.toLanguageTag()).apply()

    /** The context with its resources in the interface language. */
    fun onAttach(base: Context): Context {
        // Works on a copy, so the base context's own configuration is left unchanged.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        // Only contexts created after a new locale is set pick it up; existing ones keep their
        // resources.
        return base.createConfigurationContext(configuration)
    }

    private companion object {
        const val KEY_LANGUAGE = "language"
    }
}
