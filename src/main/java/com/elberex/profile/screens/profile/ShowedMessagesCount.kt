package com.elberex.profile.screens.profile

/**
 * Makes the same interactor call as refreshMessagesCount and returns its count.
 */
internal suspend fun showedMessagesCount(presenter: ProfileMainPresenter) =
    presenter.interactor.getMessagesCount()
