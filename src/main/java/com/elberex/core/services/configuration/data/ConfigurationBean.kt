/*
 * Holds one company's configuration as an ORMLite table row, filled from a ConfigurationDto by the
 * second constructor. Nested objects and collections are stored as serialized blobs, while id,
 * companyId and updatedAt are plain columns. The string settings map is the shared state behind
 * most accessors: each reads one key and turns a missing or unexpected value into a fixed default.
 * LanguageSettingsModel turns the language DTO into language tags such as en-US.
 */
package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.toBoolean
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.util.Locale

@DatabaseTable
@SuppressWarnings("LongParameterList")
class ConfigurationBean : Serializable {

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var settings: HashMap<String, String> = HashMap()

    // авторизация
    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var authTypes: ArrayList<AuthTypeDto> = ArrayList()

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var passwordPolicy: ArrayList<PasswordPolicyDTO> = ArrayList()

    var modules: List<ConfigurationModule> = ArrayList()

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = COLUMN_COMPANY_ID)
    var companyId: Int = 0

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var company: ConfigurationCompanyBean? = null

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var groups: ConfigurationGroupsBean? = null

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var support: ConfigurationSupportBean? = null

    @DatabaseField
    var updatedAt: Long = 0L

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var branding: CompanyBrandingDto? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var registration: RegistrationDto? = null

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var credentialsSettings: CredentialSettingsDTO? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var languageSettings: LanguageSettingsModel? = null

    constructor()

    constructor(companyId: Int, dto: ConfigurationDto) : this() {
        this.companyId = companyId
        // Every bean built from a DTO gets primary key 0, so such beans share one id whatever
        // their companyId.
        id = 0
        company = dto.company
        groups = dto.groups
        support = dto.support
        // A null DTO value keeps the empty default here rather than overwriting it with null.
        settings = dto.settings ?: settings
        updatedAt = dto.updatedAt ?: updatedAt
        authTypes = ArrayList(dto.authTypes)
        passwordPolicy = dto.passwordPolicy ?: passwordPolicy
        branding = dto.branding
        registration = dto.registrationSettings
        // This must run after settings is assigned above, or that assignment would discard the
        // registration flag. The flag is stored as text under SETTING_REGISTRATION_ENABLED.
        if (dto.registrationSettings != null) {
            val registrationStatus = dto.registrationSettings!!.isRegistrationAvailable
            settings[SETTING_REGISTRATION_ENABLED] = registrationStatus.toString()
        }
        credentialsSettings = dto.credentialsSettings
        languageSettings = dto.languageSettings?.let { LanguageSettingsModel(it) }
    }

    // просто метод для получения выбранного авторизационного типа
    fun getAuthByType(type: String): AuthTypeDto? {
        // Returns the first entry whose type matches, so a later duplicate is never returned. No
        // match gives null.
        authTypes.forEach {
            if (it.type == type) {
                return it
            }
        }
        return null
    }

    // получение единственного типа авторизации
    fun getSingleAuthType() = if (authTypes.size == 1) authTypes.first().type else null

    /**
     * True only for two or more types. With none, this is false and getSingleAuthType returns
     * null.
     */
    fun isFewAuth() = authTypes.size > 1

    // получение логотипа
    val logo: Image? get() =
        if (branding?.useCustomBranding == 1) branding?.logoForToolbar else null

    /**
     * As with logo, the image is returned only when useCustomBranding equals 1. A null branding or
     * any other value gives null.
     */
    val sidebarImage: Image? get() =
        if (branding?.useCustomBranding == 1) branding?.sidebarImage else null

    // флаг разрешения видимости кнопки Share в PDF вьюшке
    fun isAllowPdfShare(): Boolean {
        // A missing key gives false, as in the other flag accessors below.
        return settings[SETTING_ALLOW_PDF_SHARING]?.toBoolean() ?: false
    }

    // флаг разрешения показа всплывающих окно при отсутствии соединения с интернетом
    fun isInternetWarningEnabled(): Boolean {
        return settings[SETTING_INTERNET_WARNING_ENABLED]?.toBoolean() ?: false
    }

    /** Get the minimum number of elements in a section */
    val minSectionCount: Int get() {
        val settingsCountStr = settings[SHOW_MAX_ELEMENTS_IN_SECTION]
        // A missing or non-numeric value falls back to 2, while "5" gives 5.
        return settingsCountStr?.toIntOrNull() ?: 2
    }

    // получить флаг проверки возможности прерывания теста
    fun canInterruptTest(): Boolean {
        return settings[SETTING_CAN_INTERRUPT_TEST]?.toBoolean() ?: false
    }

    // флаг показа ленты новостей для компании
    fun isNewsFeedEnabled(): Boolean {
        val setting = settings[SHOW_NEEWS_FEED_TAB]
        // Only the exact text "1" enables the feed, so "true" or a missing key gives false.
        return setting == "1"
    }

    /**
     * Reads the registration DTO, not the flag the constructor copied into settings, and gives
     * false when registration is null.
     */
    fun isRegistrationEnabled() = registration?.isRegistrationAvailable?.toBoolean() ?: false

    /**
     * Splits on commas without trimming, so "open,close" gives [open, close]. A missing key gives
     * an empty list.
     */
    fun getElasticTrackableEvents(): List<String> = settings[ELASTIC_TRACKABLE_EVENTS]?.split(',')
        ?: emptyList()

    /**
     * Gives null when the key is missing.
     */
    fun getApiTimeout() = settings[API_TIMEOUT]?.toInt()

    /**
     * Both accessors here read SETTING_SENTRY_ENABLED. "1" turns both on and "0" turns both off. A
     * missing key leaves isSentryEnabled true but isSentryPerformanceEnabled false.
     */
    fun isSentryPerformanceEnabled(): Boolean = settings[SETTING_SENTRY_ENABLED] == "1"

    fun isSentryEnabled(): Boolean = settings[SETTING_SENTRY_ENABLED] != "0"

    companion object {

        const val PROFILE = "dashboard"
        const val DISCOVER = "discovers"
        const val EVENTS = "events"
        const val MESSAGES = "messages"
        const val MYTEAM = "team"
        const val TASKS = "tasks"
        const val RESULTS = "results"
        const val RATING = "achievements"
        const val COMPETENCIES = "competencies"
        const val INFORMATION = "infos"
        const val LINKS = "links"
        const val MATERIALS = "materials"
        const val CERTIFICATES = "certificates"
        const val ATTESTATION = "evaluations"
        const val KPI = "kpi"
        const val SHOP = "shop"
        const val LEARNING_PROGRAMS = "learning_programs"
        const val REGISTRATION = "registration"
        const val LEARNING_ITEMS = "learning_items"

        const val COLUMN_COMPANY_ID = "company_id"
        const val SETTINGS_COMPANY_ID = "company_name"

        // текст приветствия на главном экране
        const val SETTINGS_TEXT_GREETING = "text_greeting"

        // флаг разрешения видимости кнопки Share в PDF вьюшке
        const val SETTING_ALLOW_PDF_SHARING = "allow_pdf_sharing"

        // флаг разрешения показа всплывающих окно при отсутствии соединения с интернетом
        const val SETTING_INTERNET_WARNING_ENABLED = "internet_connection_warning"

        // флаг разрешения прерывания теста
        const val SETTING_CAN_INTERRUPT_TEST = "tests_without_interruptions"
        const val SETTING_REGISTRATION_ENABLED = "is_registration_enabled"

        /** Settings of hidden sections */
        const val SHOW_MAX_ELEMENTS_IN_SECTION = "elements_count_in_hidden_section"
        const val SHOW_NEEWS_FEED_TAB = "is_news_feed_enabled"
        const val ELASTIC_TRACKABLE_EVENTS = "android_elastic_trackable_events_names"
        const val API_TIMEOUT = "api_timeout"
        const val SETTING_SENTRY_ENABLED = "android_sentry_enabled"
    }

    class LanguageSettingsModel(
        val interfaceLanguage: String,
        val contentLanguage: String,
        val interfaceLanguageList: List<String>,
        val contentLanguageList: List<String>
    ) : Serializable {

        companion object {

            /**
             * Builds an id-to-tag map from the languages that have a locale, replacing underscores
             * so en_US becomes en-US. Entries without a locale are dropped, and a repeated id
             * keeps its last tag.
             */
            operator fun invoke(dto: LanguageSettingsDto): LanguageSettingsModel {
                // The fallback tag en-US is used when uiLang or sourceLang is not in the map, and
                // when langList is null. Ids in langList that are missing from the map are
                // skipped.
                val defaultLangTag = Locale.US.toLanguageTag()
                (dto.languages?.mapNotNull { language ->
                    language.locale?.let { language.id to it.replace("_", "-") }
                }?.toMap() ?: emptyMap()).let { map ->
                    return LanguageSettingsModel(
                        interfaceLanguage = map[dto.uiLang] ?: defaultLangTag,
                        contentLanguage = map[dto.sourceLang] ?: defaultLangTag,
                        interfaceLanguageList = map.values.toList(),
                        contentLanguageList = dto.langList?.mapNotNull { map[it] } ?: listOf(defaultLangTag)
                    )
                }
            }
        }
    }
}
