package com.elberex.profile.screens.profile

import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.services.repository.EmitListener

internal suspend fun externalLinkForWidget(
    callback: EmitListener<String>,
    presenter: ProfileMainPresenter,
    id: Int,
    component: LinkUseTokenComponent
): String = with(presenter.interactor) {
    // The new-flag is cleared before the link is requested, so it stays cleared even if the
    // request fails.
    clearInfoIsNew(id)
    return@with getExternalLink(component.url, component.useTokenIntegration)
}
