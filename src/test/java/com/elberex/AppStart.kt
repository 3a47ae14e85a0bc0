/*
 * Drives Robolectric activities the way the system would, so tests reach the screen the app really
 * ends on. build creates an activity and carries it through to visible, unless it finished during
 * onCreate. startActivities idles the main looper, takes the next intent the app started and
 * builds it, and takes down the previous activity if it had finished. logIn signs in through the
 * app's own services and fetches the company configuration, so it needs the application created
 * and should run before screens that need a session.
 */
package com.elberex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the app's activities as Android would: the one of [intent], then each activity the app
 * asks for, until it asks for none; returns the last one. Links outside the app are left.
 */
fun startActivities(intent: Intent): ActivityController<out Activity> = startActivities(build(intent))

/** As [startActivities], from the activity of [current]. */
fun startActivities(current: ActivityController<out Activity>): ActivityController<out Activity> {
    var controller = current
    // At most 20 hand-offs, so activities that keep starting one another end the loop instead of
    // hanging; the last one built is returned.
    repeat(20) {
        // Two seconds of main-looper time lets delayed posts fire before the next started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(BaseApp.getApplication()).nextStartedActivity ?: return controller
        // Intents for other packages are still taken off the queue but never built, so the loop
        // moves on to the next one.
        if (next.component?.packageName == BaseApp.getApplication().packageName) {
            val previous = controller
            controller = build(next)
            // Only an activity that finished itself is taken down; one still open stays created
            // beneath the new one.
            if (previous.get().isFinishing && !previous.get().isDestroyed) previous.pause().stop().destroy()
        }
    }
    return controller
}

/** An activity that finishes while it is created goes no further, as on Android. */
@Suppress("UNCHECKED_CAST")
private fun build(intent: Intent): ActivityController<out Activity> {
    val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).create()
    // An activity that finishes in onCreate is destroyed at once and is never started or resumed.
    return if (controller.get().isFinishing) controller.destroy() else controller.start().postCreate(null).resume().visible()
}

/** Logs in as the example data's user "anna" and stores her company's configuration. */
fun logIn() {
    val assembly = BaseApp.getApplication().assembly
    assembly.getInstance(AuthInteractor::class.java)
        .loginIfNeeded(assembly.getInstance(AuthStorage::class.java), "anna", "secret", 1)
    // fetch suspends, so runBlocking waits for the configuration before logIn returns.
    runBlocking { assembly.getInstance(ConfigurationManager::class.java).fetch(1) }
}
