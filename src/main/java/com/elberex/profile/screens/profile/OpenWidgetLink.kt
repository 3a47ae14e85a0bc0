package com.elberex.profile.screens.profile

import com.elberex.core.services.repository.Source

internal fun openWidgetLink(presenter: ProfileMainPresenter, url: String, source: Source) {
    // The URL is passed to the router exactly as received.
    presenter.router.openLink(url)
}
