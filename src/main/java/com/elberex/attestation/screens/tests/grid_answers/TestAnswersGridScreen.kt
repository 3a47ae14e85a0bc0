package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A test's results grid: each question's verdict, try again, exit. */
class TestAnswersGridScreen @Inject constructor(
    presenter: TestAnswersGridPresenter,
    view: TestAnswersGridAndroidView,
    interactor: TestAnswersGridInteractor
) : Screen<AttestationAndroidRouter, TestAnswersGridPresenter, TestAnswersGridAndroidView, TestAnswersGridInteractor, TestAnswersGridArguments>(
    presenter, view, interactor
)
