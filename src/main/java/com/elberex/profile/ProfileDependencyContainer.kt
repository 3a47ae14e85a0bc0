package com.elberex.profile

import com.elberex.feather.Provides
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.profile.utils.ProfileInteractorContextService
import com.elberex.screens.assembly.DependencyContainer

/** The profile module's bindings besides the dashboard view models (see [DashboardDependencyContainer]). */
object ProfileDependencyContainer : DependencyContainer {
    @Provides
    fun provideContextService(service: ProfileInteractorContextService): IProfileInteractorContextService = service
}
