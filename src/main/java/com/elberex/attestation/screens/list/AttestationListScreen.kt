package com.elberex.attestation.screens.list

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The root list of the evaluations module (tests by level) or of the competencies module. */
class AttestationListScreen @Inject constructor(
    presenter: AttestationListPresenter,
    view: AttestationListView,
    interactor: AttestationListInteractor
) : Screen<AttestationAndroidRouter, AttestationListPresenter, AttestationListView, AttestationListInteractor, AttestationListArguments>(
    presenter, view, interactor
)
