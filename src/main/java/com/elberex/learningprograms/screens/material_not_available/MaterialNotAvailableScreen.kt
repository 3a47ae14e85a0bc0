package com.elberex.learningprograms.screens.material_not_available

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.IsTransparentScreen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The "material not available" sheet, over the program's page. */
@IsTransparentScreen
class MaterialNotAvailableScreen @Inject constructor(
    presenter: MaterialNotAvailablePresenter,
    view: MaterialNotAvailableView,
    interactor: Interactor,
) : Screen<LearningProgramsRouter, MaterialNotAvailablePresenter, MaterialNotAvailableView, Interactor,
    MaterialNotAvailableArguments>(presenter, view, interactor)
