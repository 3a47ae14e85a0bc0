/*
 * Hosts a module's screens in an activity that slides screens in and out. `onCreate` puts this
 * activity's dependency container into the app assembly before the base setup runs. The base
 * context is wrapped by the locale manager. The module router gets an extra post-navigation
 * controller that drives the action bar. Screens are placed into the transparent container view
 * that `bindView` looks up.
 */
package com.elberex.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LocaleManager
import com.elberex.core.container_manager.ScreenAnimatorContainerManager
import com.elberex.core.container_manager.animations.SlideInViewAnimation
import com.elberex.core.container_manager.animations.SlideOutViewAnimation
import com.elberex.core.container_manager.animators.InOutScreenAnimator
import com.elberex.core.navigation.controllers.ActionBarNavigationController
import com.elberex.providers.ActivityDependencies
import com.elberex.screens.android.app.activity.ModuleActivity

class SingleModuleActivity : ModuleActivity() {
    private val localeManager: LocaleManager by lazy {
        BaseApp.getApplication().getAssembly().getInstance(LocaleManager::class.java)
    }
    private val activityDependencies by lazy { ActivityDependencies(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before `super.onCreate`, so the activity's dependencies are already in the
        // assembly while the base class sets itself up.
        BaseApp.getApplication().getAssembly().addDependencyContainer(activityDependencies)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun attachBaseContext(newBase: Context) {
        // Android calls `attachBaseContext` before `onCreate`, so the lazy `localeManager` is
        // first read here. It comes from the app assembly, not from `activityDependencies`.
        super.attachBaseContext(localeManager.onAttach(newBase))
    }

    override fun bindView() {
        super.bindView()
        activityContainer = findViewById<ViewGroup>(R.id.transparent_container)
    }

    override fun addPostNavigationControllerToModuleRouter() {
        super.addPostNavigationControllerToModuleRouter()
        val controller = ActionBarNavigationController(this)
        currentModuleRouter.addRouterPostNavigationController(controller)
    }

    /**
     * Each call builds a new manager, pairing a slide-in animation for entering screens with a
     * slide-out animation for leaving ones.
     */
    override fun getContainerManager(): ScreenAnimatorContainerManager =
        ScreenAnimatorContainerManager(
            InOutScreenAnimator(
                SlideInViewAnimation(),
                SlideOutViewAnimation()
            )
        )

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The new configuration is copied into this activity's resources first, so code in the
        // base handler already reads the updated values.
        resources.configuration.setTo(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override val layoutResource: Int
        get() = R.layout.activity_module_elberex
}
