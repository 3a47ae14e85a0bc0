/*
 * Helpers shared by the profile tests: they start the app logged in, let asynchronous work settle,
 * and read or tap views by their texts. idle() paces everything; the helpers either call it or
 * expect the caller to have done so. Text lookups consider only shown views, so hidden views are
 * invisible to texts, find and tap. network and the ModuleManager extensions act on the running
 * app's dependency assembly.
 */
package com.elberex.profile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.feather.Provides
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.startActivities
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The example data's profile module ("dashboard"), the configured first module. */
const val PROFILE_MODULE_ID = 101

/** Logs in as anna and starts the app: the main module opens the dashboard. */
fun openDashboard(): ModuleManager {
    // The module manager is read only after startActivities, and idle() runs before it is
    // returned, so the first module has loaded.
    logIn()
    startActivities(LauncherIntent(null))
    return BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java).also { idle() }
}

/** Lets the main thread run and the server's replies (on network threads) reach it, until [done]. */
fun idle(done: () -> Boolean = { false }) {
    // At most 60 rounds: 60 × 30 ms of real sleep plus 60 × 200 ms of looper time. With the
    // default done, all 60 rounds always run.
    repeat(60) {
        // The real sleep gives network threads time to post their replies to the main looper.
        Thread.sleep(30)
        // Runs the main-looper tasks due within the next 200 ms of simulated time, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // done is checked only after a round, so at least one round always runs.
        if (done()) return
    }
}

/** The screen on top of the module on top. */
val ModuleManager.currentScreen: Screen<*, *, *, *, *>?
    get() = (router.currentItem as? ScreenModule<*, *>)?.router?.currentScreen

/** The module on top. */
val ModuleManager.currentModuleId: Int?
    get() = (router.currentItem as? ScreenModule<*, *>)?.getId()

/** The texts of the shown views under [view], depth first. */
fun texts(view: View): List<String> = when {
    // A view that is not shown hides its whole subtree, so its children are not visited.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the shown view with [text] (its nearest clickable parent, as a finger would). */
fun tap(root: View, text: String) {
    // Matches the exact text; on failure the error lists the shown texts.
    val view = find(root) { it is TextView && it.text.toString() == text } ?: error("no \"$text\" in ${texts(root)}")
    (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
}

/**
 * Searches depth first and returns the first shown view that matches, skipping subtrees that are
 * not shown.
 */
fun find(view: View, match: (View) -> Boolean): View? {
    if (!view.isShown) return null
    if (match(view)) return view
    // Stops at the first child subtree that yields a match.
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}

/** The device's network from now on: on or off. */
fun network(connected: Boolean) {
    // Adds a container whose provider returns the captured value. Callers rely on it taking over
    // the network provider for the objects resolved afterwards.
    BaseApp.getApplication().assembly.addDependencyContainer(object : DependencyContainer {
        @Provides
        fun network(): NetworkStateProvider = NetworkStateProvider { connected }
    })
}

/** The profile module's router (the module on top must be the profile module). */
val ModuleManager.profileRouter: ProfileAndroidRouter
    get() = (router.currentItem as ScreenModule<*, *>).router as ProfileAndroidRouter

/** The texts the whole window shows (with its snackbars). */
fun windowTexts(screen: Screen<*, *, *, *, *>): List<String> = texts(screen.view.activity.window.decorView)

/** The text of the snackbar the window shows, or null. */
fun snackbarText(screen: Screen<*, *, *, *, *>): String? =
    (allViews(screen.view.activity.window.decorView).firstOrNull { it.id == com.google.android.material.R.id.snackbar_text } as? TextView)?.text?.toString()

/**
 * Unlike texts, this visits every view, shown or not, so the snackbar text can be found by its id.
 */
private fun allViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

/** The texts of every row of [list], scrolled to each in turn. */
fun listTexts(list: androidx.recyclerview.widget.RecyclerView): List<String> =
    (0 until (list.adapter?.itemCount ?: 0)).flatMap { position ->
        list.scrollToPosition(position)
        // Waits until the row has a view holder, for at most idle's 60 rounds.
        idle { list.findViewHolderForAdapterPosition(position) != null }
        // A row that never binds adds nothing. distinct then keeps the first of any equal texts,
        // even from different rows.
        list.findViewHolderForAdapterPosition(position)?.itemView?.let(::texts).orEmpty()
    }.distinct()

/** Taps the shown view whose text holds [part]. */
fun tapContaining(root: View, part: String) {
    // Like tap, but matches a substring; the first shown match in depth-first order wins.
    val view = find(root) { it is TextView && it.text.contains(part) } ?: error("no \"$part\" in ${texts(root)}")
    (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
}
