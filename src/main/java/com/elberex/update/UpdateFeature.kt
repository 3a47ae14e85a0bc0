/*
 * Wires the update feature into the app's dependency assembly and exposes its entry points. The
 * companion object is the DependencyContainer. Its @Provides methods build the network service,
 * the two use cases and the APK view model, and each method pulls its own inputs from the
 * application assembly when it is called. The UpdateFeatureApi methods hand out the router, the
 * navigation to UpdateScreen, the assembled network service and the screen class.
 */
package com.elberex.update

import android.app.Activity
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.Screen
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.update.apk.ApkUpdateRouter
import com.elberex.update.apk.ApkUpdateViewModel
import com.elberex.update.apk.DownloadUseCase
import com.elberex.update_api.UpdateFeatureApi
import com.elberex.update_api.UpdateRouter
import com.elberex.update_api.network.UpdateApiService
import com.elberex.update_common.UpdateScreen
import com.elberex.update_common.network.UpdateApiServiceImpl
import com.elberex.update_common.usecase.GetUpdateUseCase
import com.elberex.update_common.viewmodel.UpdateViewModel
import javax.inject.Singleton

class UpdateFeature : UpdateFeatureApi {

    companion object : DependencyContainer {

        @Provides
        @Singleton
        fun getUpdateNetworkApi(): UpdateApiService {
            return UpdateApiServiceImpl(
                BaseApp.getApplication().assembly.getInstance(NetworkApiFactory::class.java),
                false
            )
        }

        @Provides
        fun getUpdateViewModel() : UpdateViewModel {
            return ApkUpdateViewModel(
                BaseApp.getApplication().assembly.getInstance(GetUpdateUseCase::class.java),
                BaseApp.getApplication().assembly.getInstance(DownloadUseCase::class.java)
            )
        }

        @Provides
        fun getUpdateUseCase() : GetUpdateUseCase {
            return GetUpdateUseCase(
                BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java),
                BaseApp.getApplication().assembly.getInstance(UpdateApiService::class.java),
                BaseApp.getApplication().assembly.getInstance(WhatsNewController::class.java),
                BaseApp.getApplication().assembly.getInstance(AuthStorage::class.java)
            )
        }

        @Provides
        fun getDownloadUseCase() : DownloadUseCase {
            return DownloadUseCase()
        }

    }

    override fun getRouter(activity: Activity): UpdateRouter {
        // A new router is created on each call, bound to the given activity.
        return ApkUpdateRouter(activity)
    }

    override fun getUpdateScreenNavigation(): Navigation {
        return ScreenNavigation.Forward(UpdateScreen::class.java)
    }

    override fun updateApiService(): UpdateApiService {
        // Callers get whatever instance the assembly holds, not a fresh one from
        // getUpdateNetworkApi.
        return BaseApp.getApplication().assembly.getInstance(UpdateApiService::class.java)
    }

    override fun getUpdateScreenClass(): Class<out Screen<*, *, *, *, *>> {
        return UpdateScreen::class.java
    }

}
