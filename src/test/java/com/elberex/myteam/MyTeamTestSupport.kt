/*
 * Shared helpers for the my team tests. They open the module as a given manager, navigate inside
 * it, and read a task answer from the test app's server store. openTeamAs must run first, because
 * open works on the current screen of the module it opened. Every step ends by idling, so screens
 * and data are in place before the caller looks.
 */
package com.elberex.myteam

import com.elberex.TestApp
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.tasks.currentScreen
import com.elberex.tasks.idle
import com.elberex.screens.Screen
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking

/** The my team module's id in the example data. */
const val TEAM_MODULE_ID = 106

/** Logs in as the manager [login] (Dan manages Eve and Gus), starts the app and opens my team. */
fun openTeamAs(login: String = "dan"): ModuleManager {
    val assembly = BaseApp.getApplication().assembly
    // Logs in with the password secret only if needed, then fetches configuration 1 before
    // launching the app.
    assembly.getInstance(AuthInteractor::class.java).loginIfNeeded(assembly.getInstance(AuthStorage::class.java), login, "secret", 1)
    runBlocking { assembly.getInstance(ConfigurationManager::class.java).fetch(1) }
    startActivities(LauncherIntent(null))
    val moduleManager = assembly.getInstance(ModuleManager::class.java)
    // The root module is replaced with my team, with no arguments.
    moduleManager.replaceModule(TEAM_MODULE_ID, null)
    idle()
    return moduleManager
}

/** Carries out [navigation] in the open module and returns the screen on top. */
fun ModuleManager.open(navigation: Navigation): Screen<*, *, *, *, *> {
    ((currentScreen as Screen<*, *, *, *, *>).presenter.router as BaseRouter).navigate(navigation)
    // Idling lets the navigation take effect, so currentScreen is the new top screen; the !! fails
    // if there is none.
    idle()
    return currentScreen!!
}

/** The stand-in's task answer [id]. */
fun answer(id: Int): JsonObject = (BaseApp.getApplication() as TestApp).server.store.find("task_answers") { it.get("id").asInt == id }!!
