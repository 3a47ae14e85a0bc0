/*
 * Shared helpers for the Robolectric tests of the tasks module. openTasksModule brings the app to
 * the open module, idle lets queued work finish, currentScreen finds the screen on top, and texts
 * collects what a view shows. Tests call openTasksModule first and call idle after every action
 * that starts work, before reading screens or views.
 */
package com.elberex.tasks

import android.os.Looper
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.geolocation.LocationService
import com.elberex.feather.Provides
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.startActivities
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The example data's tasks module. */
const val TASKS_MODULE_ID = 105

/**
 * Logs in, starts the app and opens the tasks module. The device has no location provider here:
 * the location service reports the location switched off.
 */
fun openTasksModule(): ModuleManager {
    logIn()
    // This container takes over the LocationService, so any collection of its locationFlow ends in
    // GpsDisabledException, and no permission is reported.
    BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
        @Provides
        fun location(): LocationService = object : LocationService {
            override val locationFlow: Flow<LocationService.Location?> = flow { throw LocationService.GpsDisabledException() }
            override fun hasLocationPermission() = false
        }
    })
    startActivities(LauncherIntent(null))
    val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    // Opens the tasks module with no arguments; the idle after it lets the module's first screen
    // load.
    moduleManager.replaceModule(TASKS_MODULE_ID, null)
    idle()
    return moduleManager
}

/** Lets the main thread run ([step] ms a turn; less keeps a snackbar up), and the server's replies (on network threads) reach it. */
@JvmOverloads
fun idle(step: Long = 200) = repeat(30) {
    Thread.sleep(40)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
}

/** The screen on top of the open module. */
val ModuleManager.currentScreen: Screen<*, *, *, *, *>?
    get() = (router.currentItem as ScreenModule<*, *>).router.currentScreen

/** The texts of the visible views under [view], depth first. */
fun texts(view: android.view.View): List<String> = when {
    // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
    view.visibility != android.view.View.VISIBLE -> emptyList()
    // Buttons and edit fields count too, as they are TextViews.
    view is android.widget.TextView -> listOf(view.text.toString())
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
