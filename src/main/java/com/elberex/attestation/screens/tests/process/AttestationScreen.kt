package com.elberex.attestation.screens.tests.process

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** Taking a test: its questions one by one, then its results. */
class AttestationScreen @Inject constructor(
    presenter: AttestationPresenter,
    view: AttestationAndroidView,
    interactor: AttestationInteractor
) : Screen<AttestationAndroidRouter, AttestationPresenter, AttestationAndroidView, AttestationInteractor, AttestationArguments>(
    presenter, view, interactor
)
