/*
 * Shared helpers for the messages tests. One helper logs in and opens the messages module, and one
 * pumps the main looper until a condition holds. Two more read state back: the top screen of the
 * open module, and the visible texts under a view. Tests call openMessagesModule first, then wrap
 * in waitFor every check that depends on a server reply.
 */
package com.elberex.message_chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.stubserver.StubStore
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The example data's messages module (its company has the news feed on). */
const val MESSAGES_MODULE_ID = 103

/**
 * A getter, so every read goes to the server of the application that is current for the running
 * test.
 */
val store: StubStore get() = (BaseApp.getApplication() as TestApp).server.store

/** Logs in as "anna", starts the app and opens the messages module, at [link] (its in-app path after the module id) when given. */
fun openMessagesModule(link: String? = null): ModuleManager {
    logIn()
    startActivities(LauncherIntent(null))
    val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    // Without a link the module is opened at its start. With a link, forward follows an app link
    // built from the module id and the given path.
    if (link == null) moduleManager.replaceModule(MESSAGES_MODULE_ID, null)
    else moduleManager.forward("elberex://app/messages/$MESSAGES_MODULE_ID/$link")
    return moduleManager
}

/** Runs the main thread, and lets the server's replies reach it, until [condition] holds (20 s of real time at most). */
fun waitFor(condition: () -> Boolean) {
    // The limit is wall-clock time, not a loop count. Each pass idles 200 ms of looper time and
    // also sleeps 30 ms of real time.
    val end = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The real sleep gives replies made on other threads time to be posted before the next
        // idle.
        Thread.sleep(30)
    }
}

/** The screen on top of the open module. */
val ModuleManager.screen: Screen<*, *, *, *, *>?
    get() = (router.currentItem as ScreenModule<*, *>).router.currentScreen

/** The texts of the visible views under [view], depth first. */
fun texts(view: View): List<String> = when {
    // Views that are INVISIBLE or GONE are skipped together with everything under them, so the
    // list holds only what is shown.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are visited in index order, so the texts keep layout order; tests compare their
    // positions with indexOf.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
