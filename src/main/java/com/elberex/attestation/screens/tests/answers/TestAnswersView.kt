package com.elberex.attestation.screens.tests.answers

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

/** The answers of a taken test, on the question screen. */
class TestAnswersView @Inject constructor(imageHelper: ImageHelper) :
    CertificationAndroidView<TestAnswersView, TestAnswersPresenter>(imageHelper)
