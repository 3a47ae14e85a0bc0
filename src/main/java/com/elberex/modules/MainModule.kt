/*
 * Container module that chooses the first screen the module manager shows, and tracks login and
 * logout on the app event bus. Construction registers a listener that records in UserStorage
 * whether a logout was the user's own and pauses downloads, and it resets the biometry-shown flag.
 * Startup prefers a non-empty saved router state, then the url in MainModuleArguments, then the
 * base class default.
 */
package com.elberex.modules

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.MainModuleArguments
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.android.module.AndroidContainerModule
import com.elberex.view.MainActivity

class MainModule(eventBus: AppEventBus) : AndroidContainerModule<ModuleArguments?>() {

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    /**
     * init reads this, so it is resolved from the assembly during construction;
     * configurationManager waits until its first use.
     */
    private val userStorage: UserStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    }

    private inner class LogoutListener : AppEventListener {
        override fun onEvent(event: AppEvent) {
            // Login clears isLogoutByUser; Logout stores event.isUserAction and pauses the
            // download service binder. Any other event is ignored.
            when (event) {
                is CoreEvents.Login -> BaseApp.getApplication().apply {
                    this@MainModule.userStorage.isLogoutByUser = false
                }
                is CoreEvents.Logout -> BaseApp.getApplication().apply {
                    this@MainModule.userStorage.isLogoutByUser = event.isUserAction
                    assembly.getInstance(DownloadServiceBinder::class.java).pause()
                }
            }
        }
    }

    init {
        eventBus.addListener(LogoutListener())
        userStorage.biometryWasShown = false
    }

    override fun getStartModuleId(): Int {
        // The configured first module id wins; when it is null, this module's own id 43798 is
        // used.
        return configurationManager.firstModuleId ?: MODULE_ID
    }

    override fun beforeStart() {}

    override fun build() {}

    override fun startFirstModule(moduleManager: ModuleManager) {
        val arguments = arguments
        when (arguments) {
            is ContainerRouterStateModuleArguments ->
                with((arguments as ContainerRouterStateModuleArguments).state) {
                    // Restore the saved router state if there is one
                    if (isNotEmpty()) {
                        // Resets the current node to the root node before the saved state is
                        // replayed, but only when this module is the router root.
                        if (moduleManager.router.root == this@MainModule) {
                            moduleManager.router.currentItemNode = moduleManager.router.rootItemNode
                        }
                        moduleManager.fromState(ModuleRouterState(this))
                        // Returning skips the url and default paths; an empty state falls through
                        // to them.
                        return
                    }
                }
        }
        if (arguments is MainModuleArguments) {
            moduleManager.forward((arguments as MainModuleArguments).url)
            return
        }
        // Neither case matched, so the base class default start runs.
        super.startFirstModule(moduleManager)
    }

    override fun getId(): Int {
        return MODULE_ID
    }

    companion object {
        const val MODULE_ID = 43798
    }

    override fun getContainerActivityClass(): Class<out ContainerActivity>? {
        return MainActivity::class.java
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }

}
