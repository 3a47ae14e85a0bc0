/*
 * Supplies the view models of the dashboard and profile screens. Each combines the user repository
 * from the DashboardDependencies given at construction with services looked up in the
 * application-wide assembly. Every call builds a new view model and resolves those services at
 * that moment, so they must already be registered in the assembly when a screen asks for its view
 * model.
 */
package com.elberex.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.navigation.menu.IsNewMenuProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.feather.Provides
import com.elberex.profile.screens.dashboard.DashboardViewModel
import com.elberex.profile.screens.profile.ProfileMainInteractor
import com.elberex.profile.screens.profile.ProfileViewModel
import com.elberex.screens.assembly.DependencyContainer

class DashboardDependencyContainer(private val dependencies: DashboardDependencies) : DependencyContainer {
    /**
     * Only the user repository comes from the container's own dependencies; the other five
     * arguments are looked up in the assembly.
     */
    @Provides
    fun dashboardViewModel() = DashboardViewModel(
        BaseApp.application.assembly.getInstance(ProfileMainInteractor::class.java),
        dependencies.userRepository,
        BaseApp.application.assembly.getInstance(ModuleDescriptionProvider::class.java),
        BaseApp.application.assembly.getInstance(ModuleAvailabilityProvider::class.java),
        BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java),
        BaseApp.application.assembly.getInstance(IsNewMenuProvider::class.java)
    )

    /**
     * Gets the same user repository instance as the dashboard view model.
     */
    @Provides
    fun profileViewModel() = ProfileViewModel(
        BaseApp.application.assembly.getInstance(FavoritesService::class.java),
        dependencies.userRepository
    )
}
