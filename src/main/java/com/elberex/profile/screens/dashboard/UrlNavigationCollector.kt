/*
 * Navigates the dashboard screen to each URL string a flow emits, wrapped as a Navigation.Url.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.common_utils.navigation.Navigation
import kotlinx.coroutines.flow.FlowCollector

internal class UrlNavigationCollector(
    private val screen: DashboardScreen
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        screen.navigate(Navigation.Url(url = value))
    }
}
