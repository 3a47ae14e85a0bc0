/*
 * Runs after authorization to make MainModule the root module. It does nothing while the core
 * activity is visible. Otherwise it may rewrite the url arguments, roots MainModule with the
 * module's arguments, then announces the login by broadcast and event bus and starts the reminder
 * service.
 */
package com.elberex.modules.auth

import android.content.Intent
import com.elberex.ElberexApp
import com.elberex.authorization.AuthRouter
import com.elberex.core.app.BaseApp
import com.elberex.core.events.CoreEvents
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.screens.MainModuleArguments
import com.elberex.modules.MainModule
import com.elberex.modules.ModuleManager
import com.elberex.reminder.ReminderService
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

class ElberexAuthRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>):
    AuthRouter(router) {

    override fun startMainModule() {
        // Returns early when isCoreActivityVisible is true, so no rerouting, login broadcast or
        // Login event happens.
        with(BaseApp.getApplication() as ElberexApp) { if (isCoreActivityVisible) return }
       var mainModuleArguments = module.arguments as? MainModuleArguments
        // False when there are no MainModuleArguments, no intent or no postConvert extra.
        val postConvert = mainModuleArguments?.intent?.getBooleanExtra("postConvert", false) == true
        // The url still has to be converted for a cold app start
        if(postConvert) {
            val url = Url(mainModuleArguments!!.url)
            val urlPath = url.pathSegments
            // The second path segment becomes the module name; for example, segments [app, tasks]
            // give tasks, and fewer than two segments give dashboard.
            mainModuleArguments.module = (if (urlPath.size > 1) urlPath[1] else "dashboard")
            mainModuleArguments.url = BaseApp.getApplication()
                .assembly
                .getInstance(WebUrlConverter::class.java)
                .convert(mainModuleArguments.url, ApplicationState.KILLED_APP).stringUrl
            // Removing the extra stops a later call from converting the already converted url
            // again.
            mainModuleArguments.intent?.removeExtra("postConvert")
        }
        // Passes the same arguments object that was just edited, so the converted url reaches
        // MainModule.startFirstModule.
        BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).rootModule(
            MainModule.MODULE_ID,
            module.arguments
            )
        BaseApp.getApplication().sendBroadcast(Intent("com.elberex.login"))
        BaseApp.getApplication().appEventBus.fireEvent(CoreEvents.Login())
        // startService can throw IllegalStateException, for example when the app is in the
        // background; the error is only printed, and the login flow has already completed.
        try {
            BaseApp.getApplication().startService(
                Intent(BaseApp.getApplication(), ReminderService::class.java)
            )
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
    }
}
