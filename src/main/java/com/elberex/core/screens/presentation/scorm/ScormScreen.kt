/*
 * Hosts a SCORM course and can hold back navigation until the player is done.
 */
package com.elberex.core.screens.presentation.scorm

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * Plays a SCORM course ([ScormArguments]). While [waitForFinish] is set, back asks the player to
 * finish (so it saves the learner's state) and closes once it has.
 */
open class ScormScreen @Inject constructor(
    presenter: ScormPresenter,
    view: ScormAndroidView,
    interactor: ScormInteractor
) : Screen<BaseRouter, ScormPresenter, ScormAndroidView, ScormInteractor, ScormArguments>(presenter, view, interactor) {

    /**
     * Volatile so a change from any thread is seen by the next canGoBack.
     */
    @Volatile
    var waitForFinish = false

    /**
     * While waiting, the back press goes to the presenter and the screen stays open; otherwise it
     * closes as usual.
     */
    override fun canGoBack(): Boolean {
        if (!waitForFinish) return true
        presenter.onBackPressed()
        return false
    }
}
