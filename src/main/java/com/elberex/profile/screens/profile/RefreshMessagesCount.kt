package com.elberex.profile.screens.profile

/**
 * Gets the count from the interactor on each call; nothing is cached here.
 */
internal suspend fun refreshMessagesCount(presenter: ProfileMainPresenter): Int {
    return presenter.interactor.getMessagesCount()
}
