package com.elberex

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AndroidAppEventBus
import com.elberex.core.events.AppEventBus
import com.elberex.feather.Provides
import com.elberex.providers.ApplicationDependenciesProvider
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The application: builds the assembly from the app's bindings and each feature's container.
 */
class ElberexApp : BaseApp() {

    /** True while the main activity (the one with the main module) is on screen. */
    var isCoreActivityVisible = false

    override fun onCreate() {
        super.onCreate()
        assembly.addDependencyContainer(ApplicationDependenciesProvider(this).get())
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @Singleton
            fun provideEventBus(context: Context): AppEventBus = AndroidAppEventBus(context)

            @Provides
            @AppContext
            fun provideAppContext(): Context = this@ElberexApp
        })
    }
}
