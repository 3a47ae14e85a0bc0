package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.app.BaseApp
import com.elberex.core.view.image.ImageHelper

/** The answers of a competency test, question by question, on the question screen. */
class CompetenciesAnswersGridView : CertificationAndroidView<CompetenciesAnswersGridView, CompetenciesAnswersGridPresenter>(
    BaseApp.application.assembly.getInstance(ImageHelper::class.java)
)
