/*
 * Registers factories with the dependency container that build the use cases for getting and
 * setting the content locale. Each factory call looks up the LocaleInteractor from the application
 * assembly at that moment and wraps it in a new use case, so the assembly must already be set up
 * on BaseApp.application.
 */
package com.elberex.core.features.locale

import com.elberex.core.app.BaseApp
import com.elberex.core.features.locale.usecase.GetContentLocaleUseCase
import com.elberex.core.features.locale.usecase.SetContentLocaleUseCase
import com.elberex.core.services.LocaleInteractor
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer

class LocaleFeature {

    companion object : DependencyContainer {

        @Provides
        fun getContentLocaleUseCase(): GetContentLocaleUseCase {
            // A new use case is built on every call rather than cached here.
            return GetContentLocaleUseCase(
                repository = BaseApp.application.assembly.getInstance(
                    type = LocaleInteractor::class.java
                )
            )
        }

        @Provides
        fun setContentLocaleUseCase(): SetContentLocaleUseCase {
            return SetContentLocaleUseCase(
                repository = BaseApp.application.assembly.getInstance(
                    type = LocaleInteractor::class.java
                )
            )
        }
    }
}
