/*
 * Tells the dependency container how to build the authorization screens' view models and use
 * cases. They are built from one Retrofit service interface, the module's string provider, the
 * configuration and the user and verification stores. Use cases that only lay out fields take
 * strings and configuration; those that talk to the server take the service. View models take only
 * use cases or the service.
 */
package com.elberex.authorization

import com.elberex.authorization.screens.biometric.BiometricViewModel
import com.elberex.authorization.screens.login_help.LoginHelpViewModel
import com.elberex.authorization.screens.restore.edit_password.EditPasswordViewModel
import com.elberex.authorization.screens.restore.input_code.InputCodeViewModel
import com.elberex.authorization.screens.restore.restore_password.RestorePasswordViewModel
import com.elberex.authorization.screens.verification.VerificationViewModel
import com.elberex.authorization.screens.verification.form.FormViewModel
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownViewModel
import com.elberex.authorization.usecase.GetFormDropDownFieldsUseCase
import com.elberex.authorization.usecase.GetFormFieldsUseCase
import com.elberex.authorization.usecase.SendFormUseCase
import com.elberex.authorization.screens.verification.code.CodeViewModel
import com.elberex.authorization.screens.verification.info.group.SelectVerificationGroupViewModel
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.usecase.GetDropDownGroupUseCase
import com.elberex.authorization.usecase.GetInfoFieldsUseCase
import com.elberex.authorization.screens.verification.email_or_phone.EmailOrPhoneViewModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.authorization.usecase.GetCodeFieldsUseCase
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.GetEmailOrPhoneFieldsUseCase
import com.elberex.authorization.usecase.GetSupportDataUseCase
import com.elberex.authorization.usecase.SendCodeUseCase
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.update.UpdateFeature
import com.elberex.update_api.UpdateFeatureApi

/**
 * The authorization module's bindings: its server endpoints, use cases and view models, and the
 * update feature the login asks for when the server no longer serves this app version.
 */
object AuthorizationDependencies : DependencyContainer {

    /**
     * The service interface is made from a newly built Retrofit each time this method runs.
     */
    @Provides
    fun provideAuthService(factory: NetworkApiFactory): AuthRetrofitInteractorService =
        factory.getRetrofit().build().create(AuthRetrofitInteractorService::class.java)

    /**
     * A new UpdateFeature on every call; AuthRouter asks it for the update screen's navigation.
     */
    @Provides
    fun provideUpdateFeatureApi(): UpdateFeatureApi = UpdateFeature()

    /**
     * Support contacts are built from strings and configuration alone, with no request.
     */
    @Provides
    fun provideGetSupportDataUseCase(strings: AuthorizationStringProvider, configuration: ConfigurationManager) =
        GetSupportDataUseCase(strings, configuration)

    /**
     * Requests that the server send a verification code.
     */
    @Provides
    fun provideGetCodeUseCase(api: AuthRetrofitInteractorService) = GetCodeUseCase(api)

    /**
     * Sends the code the user typed back to the server.
     */
    @Provides
    fun provideSendCodeUseCase(api: AuthRetrofitInteractorService) = SendCodeUseCase(api)

    /**
     * Lays out the code screen's fields from strings and configuration, with no request.
     */
    @Provides
    fun provideGetCodeFieldsUseCase(strings: AuthorizationStringProvider, configuration: ConfigurationManager) =
        GetCodeFieldsUseCase(strings, configuration)

    /**
     * Lays out the email or phone screen's fields, with no request.
     */
    @Provides
    fun provideGetEmailOrPhoneFieldsUseCase(strings: AuthorizationStringProvider, configuration: ConfigurationManager) =
        GetEmailOrPhoneFieldsUseCase(strings, configuration)

    /**
     * The login help screen gets only the support data.
     */
    @Provides
    fun provideLoginHelpViewModel(useCase: GetSupportDataUseCase) = LoginHelpViewModel(useCase)

    /**
     * The biometric opt-in works on the user's account.
     */
    @Provides
    fun provideBiometricViewModel(accountManager: UserAccountManager) = BiometricViewModel(accountManager)

    /**
     * Password recovery talks to the service directly, with no use case between.
     */
    @Provides
    fun provideRestorePasswordViewModel(api: AuthRetrofitInteractorService) = RestorePasswordViewModel(api)

    /**
     * Also straight on the service: checking the recovery code.
     */
    @Provides
    fun provideInputCodeViewModel(api: AuthRetrofitInteractorService) = InputCodeViewModel(api)

    /**
     * Setting the new password, again straight on the service.
     */
    @Provides
    fun provideEditPasswordViewModel(api: AuthRetrofitInteractorService) = EditPasswordViewModel(api)

    /**
     * The screen both lays out its fields and asks for a code, with nothing to send itself.
     */
    @Provides
    fun provideEmailOrPhoneViewModel(fields: GetEmailOrPhoneFieldsUseCase, code: GetCodeUseCase) =
        EmailOrPhoneViewModel(fields, code)

    /**
     * The code screen needs both sending and asking again for a code.
     */
    @Provides
    internal fun provideCodeViewModel(fields: GetCodeFieldsUseCase, send: SendCodeUseCase, code: GetCodeUseCase) =
        CodeViewModel(fields, send, code)

    /**
     * The info step's fields need the server, the verification progress and the stored user.
     */
    @Provides
    fun provideGetInfoFieldsUseCase(
        api: AuthRetrofitInteractorService,
        verification: UserVerificationStorage,
        strings: AuthorizationStringProvider,
        userStorage: UserStorage
    ) = GetInfoFieldsUseCase(api, verification, strings, userStorage)

    /**
     * The view model also takes the service to send the step's answers.
     */
    @Provides
    fun provideVerificationViewModel(fields: GetInfoFieldsUseCase, api: AuthRetrofitInteractorService) =
        VerificationViewModel(fields, api)

    /**
     * Loads the groups under a parent for the group picker.
     */
    @Provides
    fun provideGetDropDownGroupUseCase(api: AuthRetrofitInteractorService) = GetDropDownGroupUseCase(api)

    /**
     * The picker gets only the group use case.
     */
    @Provides
    fun provideSelectVerificationGroupViewModel(groups: GetDropDownGroupUseCase) = SelectVerificationGroupViewModel(groups)

    /**
     * Takes FormModuleDescription for the form's title.
     */
    @Provides
    fun provideGetFormFieldsUseCase(api: AuthRetrofitInteractorService, description: FormModuleDescription) =
        GetFormFieldsUseCase(api, description)

    /**
     * FormDropDownRepository also goes to the drop-down use case and the form view model; in these
     * bindings it is the link between picking answers and sending the form.
     */
    @Provides
    fun provideSendFormUseCase(api: AuthRetrofitInteractorService, answers: FormDropDownRepository, description: FormModuleDescription) =
        SendFormUseCase(api, answers, description)

    /**
     * The form view model reads the picked answers as well as loading and sending.
     */
    @Provides
    fun provideFormViewModel(fields: GetFormFieldsUseCase, send: SendFormUseCase, answers: FormDropDownRepository) =
        FormViewModel(fields, send, answers)

    /**
     * Loads a drop-down question's answers and records the picks in the repository.
     */
    @Provides
    fun provideGetFormDropDownFieldsUseCase(api: AuthRetrofitInteractorService, answers: FormDropDownRepository) =
        GetFormDropDownFieldsUseCase(api, answers)

    /**
     * The drop-down screen gets only its use case.
     */
    @Provides
    fun provideFormDropDownViewModel(fields: GetFormDropDownFieldsUseCase) = FormDropDownViewModel(fields)
}
