/*
 * Shared helpers for the learning program tests. openLearningModule logs in, runs optional setup,
 * starts the app and opens module 102 either directly or through a link, then returns the module
 * manager. The learningRouter extension reads the open module's router from that manager. tap
 * finds visible text in a view tree and clicks its nearest clickable view, then idles.
 */
package com.elberex.learningprograms

import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherIntent
import com.elberex.logIn
import com.elberex.modules.ModuleManager
import com.elberex.screens.ScreenModule
import com.elberex.startActivities
import com.elberex.tasks.idle

/** The example data's learning items module. */
const val LEARNING_MODULE_ID = 102

/**
 * Logs in as "anna", runs [setUp], starts the app and opens the learning module (at the in-app
 * [url] when given).
 */
fun openLearningModule(url: String? = null, setUp: () -> Unit = {}): ModuleManager {
    logIn()
    // Runs after login but before the app starts, so changes to the server store are in place
    // before the first fetch.
    setUp()
    startActivities(LauncherIntent(null))
    val moduleManager = BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
    // Without a url the module is opened directly; a url is routed so it can build the stack below
    // the screen it names.
    if (url == null) moduleManager.replaceModule(LEARNING_MODULE_ID, null) else moduleManager.forward(url)
    idle()
    return moduleManager
}

/** The router of the open learning module. */
val ModuleManager.learningRouter: LearningProgramsRouter
    get() = (router.currentItem as ScreenModule<*, *>).router as LearningProgramsRouter

/** Taps the view that shows [text] under [root] (its nearest clickable ancestor), as a user would. */
fun tap(root: android.view.View, text: String) {
    // An AssertionError names the missing text, so the test failure says what was not on screen.
    val view = find(root, text) ?: throw AssertionError("No \"$text\" on the screen")
    // Walks from the matched view up through its parents; first {} throws NoSuchElementException
    // when none of them is clickable.
    generateSequence(view) { it.parent as? android.view.View }.first { it.isClickable }.performClick()
    idle()
}

/**
 * Depth-first in child order. A view that is not VISIBLE is skipped together with its whole
 * subtree, and only an exact match of the full text counts.
 */
private fun find(view: android.view.View, text: String): android.view.View? = when {
    view.visibility != android.view.View.VISIBLE -> null
    view is android.widget.TextView && view.text.toString() == text -> view
    view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}
