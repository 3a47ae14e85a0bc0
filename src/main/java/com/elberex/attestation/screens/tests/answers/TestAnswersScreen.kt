package com.elberex.attestation.screens.tests.answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The answers of a taken test, question by question. */
class TestAnswersScreen @Inject constructor(
    presenter: TestAnswersPresenter,
    view: TestAnswersView,
    interactor: TestAnswersInteractor
) : Screen<AttestationAndroidRouter, TestAnswersPresenter, TestAnswersView, TestAnswersInteractor, TestAnswersArguments>(
    presenter, view, interactor
)
