/*
 * Helpers for evaluation and competency tests, built on startActivities and logIn. They open a
 * module by deep link or by drawer row, switch a module off on the stub server, wait for a sync to
 * end through the event bus, and tap visible text. Each helper idles the app after acting, so
 * assertions run against a settled screen.
 */
package com.elberex.attestation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.startActivities
import com.elberex.stubserver.int
import com.elberex.tasks.idle
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The example data's evaluations and competencies modules. */
const val EVALUATIONS_MODULE_ID = 120
const val COMPETENCIES_MODULE_ID = 121

/**
 * Resolves T from the running application's assembly, so the application must already exist.
 */
inline fun <reified T : Any> instance(): T = BaseApp.getApplication().assembly.getInstance(T::class.java)

/** Logs in, starts the app and opens module [id] at its list (synced with the server). */
fun openModule(id: Int, type: String = "evaluations"): ModuleManager {
    logIn()
    startActivities(LauncherIntent(null))
    val moduleManager = instance<ModuleManager>()
    moduleManager.forward("elberex://app/$type/$id")
    idle()
    return moduleManager
}

/** Logs in, starts the app and opens the module of the drawer row [title] (a tall screen shows every row). */
fun openFromDrawer(title: String): ModuleManager {
    logIn()
    val menu = startActivities(LauncherIntent(null)).get().findViewById<RecyclerView>(com.elberex.R.id.menu)
    // Idles up to 50 times while the drawer's adapter is empty; tap throws if the row never
    // appears.
    repeat(50) { if (menu.adapter!!.itemCount == 0) idle() }
    tap(menu, title)
    return instance()
}

/** Turns module [id] off in the company's configuration on the server, and fetches it again. */
fun turnModuleOff(id: Int) {
    // Edits the server's data in place: the first company's module with this id gets available =
    // false, and first throws if no module matches.
    val store = (BaseApp.getApplication() as TestApp).server.store
    store.list("companies").first().getAsJsonObject("configuration").getAsJsonArray("modules")
        .map { it.asJsonObject }.first { it.int("id") == id }.addProperty("available", false)
    runBlocking { instance<ConfigurationManager>().fetch(1) }
}

/** Runs [block], which starts a sync, and waits for the sync to end (its SyncSuccess or SyncError). */
fun <T> syncing(block: () -> T): T {
    // the events of a sync that has just ended are posted right after its end: they go first
    Thread.sleep(200)
    // Idling here delivers those stale events before the listener is added, so they cannot set
    // done.
    shadowOf(Looper.getMainLooper()).idle()
    var done = false
    // Any SyncDone ends the wait, which covers both success and error.
    val listener = AppEventListener { if (it is CoreEvents.SyncDone) done = true }
    instance<AppEventBus>().addListener(listener)
    val result = block()
    // Runs up to 100 rounds of 100 ms of looper time plus 20 ms of real sleep for background work;
    // once done is set, the remaining rounds do nothing.
    repeat(100) { if (!done) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).also { Thread.sleep(20) } }
    instance<AppEventBus>().removeListener(listener)
    // Throws if no sync ended in time, after the listener has already been removed.
    check(done) { "the sync did not end" }
    return result
}

/** Taps the visible text [text] under [root] (the nearest clickable view around it), and lets the app run. */
fun tap(root: View, text: String) {
    val view = find(root) { it is TextView && it.text.toString() == text } ?: error("nothing to tap: $text")
    // Walks up from the text to the first clickable view, starting with the text itself; throws
    // NoSuchElementException if none is clickable.
    generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
    idle()
}

private fun find(view: View, predicate: (View) -> Boolean): View? = when {
    // A hidden or gone view hides its whole subtree, so only visible text can be found.
    view.visibility != View.VISIBLE -> null
    predicate(view) -> view
    // Searches depth first through children in index order, so the first match in that order wins.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), predicate) }
    else -> null
}
