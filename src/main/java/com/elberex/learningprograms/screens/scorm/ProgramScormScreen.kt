package com.elberex.learningprograms.screens.scorm

import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.screens.presentation.scorm.ScormInteractor
import com.elberex.core.screens.presentation.scorm.ScormPresenter
import com.elberex.core.screens.presentation.scorm.ScormScreen
import javax.inject.Inject

/** A program's SCORM material, played by the core SCORM player (its learner state goes back through the arguments). */
class ProgramScormScreen @Inject constructor(
    presenter: ScormPresenter,
    view: ScormAndroidView,
    interactor: ScormInteractor,
) : ScormScreen(presenter, view, interactor)
