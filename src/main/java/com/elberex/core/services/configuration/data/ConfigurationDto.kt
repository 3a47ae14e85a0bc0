package com.elberex.core.services.configuration.data

/**
 * The company configuration as the server sends it (GET configuration?company_id=N); stored as a
 * [ConfigurationBean] and its modules as ConfigurationModule rows.
 */
class ConfigurationDto(
    val company: ConfigurationCompanyBean?,
    val groups: ConfigurationGroupsBean?,
    val support: ConfigurationSupportBean?,
    val settings: HashMap<String, String>?,
    val updatedAt: Long?,
    val authTypes: List<AuthTypeDto>,
    val passwordPolicy: ArrayList<PasswordPolicyDTO>?,
    val branding: CompanyBrandingDto?,
    val registrationSettings: RegistrationDto?,
    val credentialsSettings: CredentialSettingsDTO?,
    val languageSettings: LanguageSettingsDto?,
    val modules: List<ConfigurationModuleDto>?,
)
