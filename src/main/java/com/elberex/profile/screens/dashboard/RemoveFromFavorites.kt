/*
 * Looks up the favorite's id on the IO dispatcher and updates that favorite through the view
 * model, then calls the callback with null and shows a removed-from-favorites alert.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.common_utils.notification.Message
import com.elberex.core.data.IdComponent
import com.elberex.profile.R
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoriteClickArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DashboardScreen.removeFromFavorites(
    arguments: FavoriteClickArguments,
    entityType: String,
    callback: ((Any?) -> Unit)?,
) {
    withContext(Dispatchers.IO) {
        // Without an IdComponent only the IO block exits early, so the callback and the alert
        // still run.
        val idComponent = arguments.actualData.data.get(type = IdComponent::class.java) as? IdComponent
            ?: return@withContext
        viewModel.updateFavorite(entityType, idComponent.id)
    }
    // This call runs after the IO work finishes, back on the caller's coroutine context.
    callback?.invoke(null)
    showMessage(message = Message.Resource(R.string.common_removed_from_favorites_alert))

}
