package com.elberex.core

import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer

/** The application of the UI framework tests (until the app's own one is in the build). */
class UiTestApp : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            @IsTablet
            fun isTablet(): Boolean = false
        })
    }
}
