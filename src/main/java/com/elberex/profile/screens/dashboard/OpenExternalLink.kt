/*
 * Asks the view model for an external link for an entity and navigates the screen to each URL the
 * flow emits.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.data.LinkUseTokenComponent

internal suspend fun DashboardScreen.openExternalLink(entityId: Int, component: LinkUseTokenComponent) {
    viewModel.getExternalLinkFlow(
        entityId,
        component.url,
        component.useTokenIntegration
    )
        .collect(collector = UrlNavigationCollector(screen = this))
}
