package com.elberex.core.screens.presentation.scorm

/**
 * The player page for [presenter]'s course: the bundled player on the downloaded course when it is
 * downloaded, the online player on the content host otherwise.
 */
internal suspend fun getContentUrl(presenter: ScormPresenter): String? =
    presenter.getInteractor().getContentUri(presenter.getArguments().url, presenter.getArguments().downloadStatus)
