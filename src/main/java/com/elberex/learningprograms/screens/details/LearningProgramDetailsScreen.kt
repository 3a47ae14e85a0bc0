package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * A learning program's page: header, progress, materials by section, offline download, favorite,
 * share, comments and the prompts after it is finished. The page has its own toolbar.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LearningProgramDetailsScreen @Inject constructor(
    presenter: LearningProgramDetailsPresenter,
    view: LearningProgramDetailsView,
    interactor: LearningProgramDetailsInteractor,
) : Screen<LearningProgramsRouter, LearningProgramDetailsPresenter, LearningProgramDetailsView,
    LearningProgramDetailsInteractor, LearningProgramDetailsArgument>(presenter, view, interactor)
