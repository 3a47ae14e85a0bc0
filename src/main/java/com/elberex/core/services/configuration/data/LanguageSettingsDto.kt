/*
 * Ids tie the lists together: look up uiLang or sourceLang in languages to get its locale.
 */
package com.elberex.core.services.configuration.data

/**
 * The company's languages: [languages] maps ids to locales ("en_US"); [uiLang] and [sourceLang]
 * are the ids of the interface and content languages; [langList] the ids content comes in.
 */
class LanguageSettingsDto(
    val languages: List<Language>?,
    val uiLang: Int,
    val sourceLang: Int,
    val langList: List<Int>?,
) {
    /**
     * locale may be null, so a matched id can still lack a locale string.
     */
    class Language(val id: Int, val locale: String?)
}
