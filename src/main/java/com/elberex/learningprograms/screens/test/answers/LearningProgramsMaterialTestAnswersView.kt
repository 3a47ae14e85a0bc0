package com.elberex.learningprograms.screens.test.answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

/** A program test's answers, on the question screen. */
class LearningProgramsMaterialTestAnswersView @Inject constructor(imageHelper: ImageHelper) :
    CertificationAndroidView<LearningProgramsMaterialTestAnswersView, LearningProgramsMaterialTestAnswersPresenter>(imageHelper)
