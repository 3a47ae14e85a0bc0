/*
 * Registers the profile module's bindings with the app's dependency container, where each
 * @Provides method's parameters come from other bindings. Two methods only narrow a concrete class
 * to the interface it is registered under. The others build view models from use cases, resource
 * managers and the analytics service. EditPasswordViewModel needs the IResourceManager binding
 * below, while DownloadsViewModel takes the concrete ProfileResourceManager directly.
 */
package com.elberex.profile

import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.common.features.configuration.configuration_api.usecase.GetModulesUseCase
import com.elberex.core.data.user.UserAccountManager
import com.elberex.core.services.LocaleInteractor
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.feather.Provides
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.db.providers.LearningNodesProvider
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.profile.screens.downloads.DownloadsViewModel
import com.elberex.profile.screens.edit.EditPasswordViewModel
import com.elberex.profile.screens.profile_settings.locale.ChangeContentLocaleViewModel
import com.elberex.profile.screens.profile_settings.locale.ChangeInterfaceLocaleViewModel
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.profile.utils.IResourceManager
import com.elberex.profile.utils.ProfileInteractorContextService
import com.elberex.profile.utils.ProfileResourceManager
import com.elberex.screens.assembly.DependencyContainer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The profile module's bindings besides the dashboard view models (see [DashboardDependencyContainer]). */
object ProfileDependencyContainer : DependencyContainer {
    /**
     * Whoever asks for IProfileInteractorContextService gets the ProfileInteractorContextService
     * the container builds; the method adds nothing but the narrower type.
     */
    @Provides
    fun provideContextService(service: ProfileInteractorContextService): IProfileInteractorContextService = service

    /** The main thread's scheduler, for the screens' RxJava results. */
    @Provides
    fun mainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /** The learning tracks' nodes, for the favourites' offline marks. */
    @Provides
    internal fun learningNodesRepository(api: LearningItemsApi, nodes: LearningNodesProvider) = LearningNodesRepository(api, nodes)

    /**
     * Same pattern for IResourceManager: the container builds the ProfileResourceManager and hands
     * it out under the interface.
     */
    @Provides
    fun provideResourceManager(manager: ProfileResourceManager): IResourceManager = manager

    /**
     * The resources argument is resolved through provideResourceManager above, so this view model
     * depends on that binding being present.
     */
    @Provides
    fun editPasswordViewModel(api: ProfileApiService, resources: IResourceManager, accounts: UserAccountManager) =
        EditPasswordViewModel(api, resources, accounts)

    /**
     * Takes the concrete ProfileResourceManager rather than IResourceManager, so it would not
     * follow a change to the interface binding.
     */
    @Provides
    fun downloadsViewModel(downloads: GetDownloadsUseCase, removeDownloads: RemoveDownloadsUseCase, resources: ProfileResourceManager) =
        DownloadsViewModel(downloads, removeDownloads, resources)

    /**
     * Interface locale screen: besides the locale interactor it needs the company id, the
     * configuration and the module list.
     */
    @Provides
    fun changeInterfaceLocaleViewModel(
        locales: LocaleInteractor,
        companyId: GetCompanyIdUseCase,
        configuration: GetConfigurationUseCase,
        modules: GetModulesUseCase,
        analytics: ProfileAnalyticService
    ) = ChangeInterfaceLocaleViewModel(locales, companyId, configuration, modules, analytics)

    /**
     * Content locale screen: shares the download listing and removal use cases with
     * DownloadsViewModel, and also gets the content use case.
     */
    @Provides
    fun changeContentLocaleViewModel(
        locales: LocaleInteractor,
        downloads: GetDownloadsUseCase,
        removeDownloads: RemoveDownloadsUseCase,
        content: GetContentUseCase,
        analytics: ProfileAnalyticService
    ) = ChangeContentLocaleViewModel(locales, downloads, removeDownloads, content, analytics)
}
